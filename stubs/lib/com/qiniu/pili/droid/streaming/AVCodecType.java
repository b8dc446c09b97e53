// Stand-in for Qiniu PLDroidMediaStreaming (RTMP push SDK, vendor jar + native code, not served
// here): the encoder choice.
package com.qiniu.pili.droid.streaming;

public enum AVCodecType {
    HW_VIDEO_SURFACE_AS_INPUT_WITH_SW_AUDIO_CODEC
}
