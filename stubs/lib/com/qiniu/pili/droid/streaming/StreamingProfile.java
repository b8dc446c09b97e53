// Stand-in for Qiniu PLDroidMediaStreaming (RTMP push SDK, vendor jar + native code, not served
// here): the encoding profile and publish URL; only the URL is used (no encoder here).
package com.qiniu.pili.droid.streaming;

import java.net.URI;
import java.net.URISyntaxException;

public class StreamingProfile {
    private URI publishUrl;

    public enum EncoderRCModes { QUALITY_PRIORITY }

    public enum BitrateAdjustMode { Auto }

    public enum H264Profile { BASELINE }

    public StreamingProfile setVideoQuality(int quality) { return this; }
    public StreamingProfile setAudioQuality(int quality) { return this; }
    public StreamingProfile setEncodingSizeLevel(int level) { return this; }
    public StreamingProfile setEncoderRCMode(EncoderRCModes mode) { return this; }
    public StreamingProfile setBitrateAdjustMode(BitrateAdjustMode mode) { return this; }
    public StreamingProfile setVideoAdaptiveBitrateRange(int min, int max) { return this; }
    public StreamingProfile setAVProfile(AVProfile profile) { return this; }

    public StreamingProfile setPublishUrl(String url) throws URISyntaxException {
        publishUrl = new URI(url);
        return this;
    }

    URI getPublishUrl() {
        return publishUrl;
    }

    public static class VideoProfile {
        public VideoProfile(int fps, int bitrate, int maxKeyFrameInterval, H264Profile profile) {
        }
    }

    public static class AudioProfile {
        public AudioProfile(int sampleRate, int bitrate) {
        }
    }

    public static class AVProfile {
        public AVProfile(VideoProfile video, AudioProfile audio) {
        }
    }

    public static class StreamStatus {
        public int videoFps;
        public int audioFps;
    }
}
