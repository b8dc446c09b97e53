package com.zalretor.live.business.pushstream;

import com.qiniu.pili.droid.streaming.CameraStreamingSetting;
import com.qiniu.pili.droid.streaming.StreamingState;

public interface StreamControl {

    void onStateChanged2(StreamingState regionState, Object o);

    void changeCamera();

    /**
     * Overload that takes the camera facing to switch to, as a library enum.
     */
    void changeCamera(CameraStreamingSetting.CAMERA_FACING_ID synthesis);

    void changeBeauty();


}
