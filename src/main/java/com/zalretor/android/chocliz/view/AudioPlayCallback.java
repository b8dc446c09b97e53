package com.zalretor.android.chocliz.view;

import android.view.View;

import com.zalretor.android.chocliz.repo.data.model.Chocliz;

/**
 * What a screen that shows the bullet comments does for them: mute its video while one plays,
 * route touches, share one, open a private chat with its author.
 */
public interface AudioPlayCallback {
    void attachTargetView(View targetView);

    void onAudioShareByChocliz(Chocliz chocliz);

    void setVideoMute(boolean isMute);

    void setVideoUnMute();

    void jump2PrivateChat(Chocliz chocliz);

    void showLottieAnimator();

    int getCurrentVolume();
}
