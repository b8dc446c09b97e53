// Stand-in for Qiniu PLDroidMediaStreaming (RTMP push SDK, vendor jar + native code, not served
// here): the push session. There is no camera, encoder or network here: it reports the states a
// session goes through (READY when resumed; STREAMING when started with an rtmp URL, else
// INVALID_STREAMING_URL) on the main looper, and sends nothing.
package com.qiniu.pili.droid.streaming;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;

import com.qiniu.pili.droid.streaming.microphone.AudioMixer;

import java.net.URI;

public class MediaStreamingManager {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final AudioMixer audioMixer = new AudioMixer();
    private StreamingProfile profile;
    private StreamingStateChangedListener stateListener;
    private boolean streaming;

    public MediaStreamingManager(Context context, GLSurfaceView surfaceView, AVCodecType type) {
    }

    public boolean prepare(CameraStreamingSetting setting, StreamingProfile profile) {
        this.profile = profile;
        return true;
    }

    public void setNativeLoggingEnabled(boolean enabled) {
    }

    public void setSurfaceTextureCallback(SurfaceTextureCallback callback) {
    }

    public void setStreamingSessionListener(StreamingSessionListener listener) {
    }

    public void setStreamStatusCallback(StreamStatusCallback callback) {
    }

    public void setStreamingStateListener(StreamingStateChangedListener listener) {
        stateListener = listener;
    }

    public void setAudioSourceCallback(AudioSourceCallback callback) {
    }

    public boolean resume() {
        report(StreamingState.READY);
        return true;
    }

    public void pause() {
        streaming = false;
    }

    public boolean switchCamera(CameraStreamingSetting.CAMERA_FACING_ID id) {
        return true;
    }

    public boolean startStreaming() {
        URI url = profile != null ? profile.getPublishUrl() : null;
        if (url == null || !"rtmp".equalsIgnoreCase(url.getScheme()) || url.getHost() == null) {
            report(StreamingState.INVALID_STREAMING_URL);
            return false;
        }
        streaming = true;
        report(StreamingState.STREAMING);
        return true;
    }

    public boolean stopStreaming() {
        boolean was = streaming;
        streaming = false;
        return was;
    }

    public void startPlayback() {
    }

    public void stopPlayback() {
    }

    public AudioMixer getAudioMixer() {
        return audioMixer;
    }

    public void destroy() {
        streaming = false;
        audioMixer.stop();
        stateListener = null;
    }

    private void report(StreamingState state) {
        main.post(() -> {
            StreamingStateChangedListener listener = stateListener;
            if (listener != null) {
                listener.onStateChanged(state, null);
            }
        });
    }
}
