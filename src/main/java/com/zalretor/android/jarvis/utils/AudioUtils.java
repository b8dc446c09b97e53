/*
 * Plays a sound bundled with the app. The asset is opened from the application's assets and handed
 * to AnimationDemoActivity.copyAudioFile, together with a path in the external storage root named
 * after the asset. That path is then given to the shared PlayerSingleton. An IOException from
 * opening the asset is printed, and then nothing is played.
 */
package com.zalretor.android.jarvis.utils;

import android.os.Environment;

import com.zalretor.android.jarvis.AnimationDemoActivity;
import com.zalretor.android.jarvis.audio.PlayStateListener;
import com.zalretor.android.jarvis.audio.PlayerSingleton;
import com.zalretor.android.lib.jarvis.MainApplication;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class AudioUtils {

    private AudioUtils() {
    }

    public static void playAudio(String assetName) {
        playAudio(assetName, null);
    }

    public static void playAudio(String assetName, PlayStateListener stateListener) {
        try {
            InputStream inputStream = MainApplication.getApp().getAssets().open(assetName);
            File file = new File(Environment.getExternalStorageDirectory(), assetName);
            String soundPath = file.getAbsolutePath();

            AnimationDemoActivity.copyAudioFile(inputStream, soundPath);
            // When no listener is supplied, an inline listener is used whose callbacks do nothing
            // and whose onError returns false. Callers of the one-argument overload therefore
            // receive no playback events.
            PlayerSingleton.getInstance().play(soundPath, stateListener != null ? stateListener : new PlayStateListener() {
                @Override
                public void onPlay() {

                }

                @Override
                public boolean onError() {
                    return false;
                }

                @Override
                public void onComplete() {

                }

                @Override
                public void onBuffer() {
                }

                @Override
                public void onSeekComplete(long progress) {
                }

                @Override
                public void onVideoSizeChanged(int width, int height) {

                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
