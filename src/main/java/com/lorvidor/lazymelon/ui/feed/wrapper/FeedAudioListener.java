package com.lorvidor.lazymelon.ui.feed.wrapper;

import com.zalretor.android.chocliz.repo.data.model.Chocliz;

/** Callbacks for feed audio results and feed-audio playback. */
public interface FeedAudioListener {

    void onAudioFail(Chocliz chocliz);

    void onAudioSuccess(Chocliz chocliz, boolean recordAnimationShowing, String category);

    /**
     * category is an int here, but a String in onAudioSuccess.
     */
    void onAudioCancel(int category);

    void pauseFeedAudio();

    void removeFeedAudio();
}
