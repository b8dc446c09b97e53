// Stand-in for Qiniu PLDroidMediaStreaming (RTMP push SDK, vendor jar + native code, not served
// here): the camera settings. There is no camera here, so only the camera id asked for is kept.
package com.qiniu.pili.droid.streaming;

public class CameraStreamingSetting {
    private int cameraId;

    public enum PREVIEW_SIZE_LEVEL { MEDIUM }

    public enum PREVIEW_SIZE_RATIO { RATIO_16_9 }

    public enum CAMERA_FACING_ID { CAMERA_FACING_FRONT, CAMERA_FACING_BACK }

    public enum VIDEO_FILTER_TYPE { VIDEO_FILTER_BEAUTY }

    public CameraStreamingSetting setCameraId(int id) {
        cameraId = id;
        return this;
    }

    public int getReqCameraId() {
        return cameraId;
    }

    public CameraStreamingSetting setCameraPrvSizeLevel(PREVIEW_SIZE_LEVEL level) { return this; }
    public CameraStreamingSetting setCameraPrvSizeRatio(PREVIEW_SIZE_RATIO ratio) { return this; }
    public CameraStreamingSetting setContinuousFocusModeEnabled(boolean enabled) { return this; }
    public CameraStreamingSetting setBuiltInFaceBeautyEnabled(boolean enabled) { return this; }
    public CameraStreamingSetting setVideoFilter(VIDEO_FILTER_TYPE type) { return this; }
}
