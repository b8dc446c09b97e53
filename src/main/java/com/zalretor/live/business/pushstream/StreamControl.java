/*
 * Callbacks for a streaming screen: streaming-state changes with extra data, camera toggling or
 * setting, and beauty changes.
 */
package com.zalretor.live.business.pushstream;

import com.qiniu.pili.droid.streaming.CameraStreamingSetting;
import com.qiniu.pili.droid.streaming.StreamingState;

public interface StreamControl {

    void onStreamingStateChanged(StreamingState state, Object extra);

    void changeCamera();

    void changeCamera(CameraStreamingSetting.CAMERA_FACING_ID id);

    void changeBeauty();


}
