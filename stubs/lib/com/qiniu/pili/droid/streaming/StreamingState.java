// Stand-in for Qiniu PLDroidMediaStreaming (RTMP push SDK, vendor jar + native code, not served
// here): the push states.
package com.qiniu.pili.droid.streaming;

public enum StreamingState {
    READY, STREAMING, INVALID_STREAMING_URL, UNAUTHORIZED_STREAMING_URL, IOERROR, DISCONNECTED
}
