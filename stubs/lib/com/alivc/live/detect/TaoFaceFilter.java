// Stand-in for Aliyun AliVC live face detection's TaoFaceFilter (vendor SDK with native code, not
// served here): set-up fails (no native detector), and no face is found.
package com.alivc.live.detect;

import android.content.Context;

public class TaoFaceFilter {
    public TaoFaceFilter(Context context) {
    }

    public int init(String modelPath, String licensePath, String id, String key) {
        return -1;
    }

    public void customDetectCreate() {
    }

    public long customDetectProcess(long buffer, int width, int height, int rotation, int format, int flip) {
        return 0;
    }

    public void customDetectDestroy() {
    }
}
