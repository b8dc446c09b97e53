// Stand-in for SenseTime STMobile (beauty/face-tracking SDK, vendor jar + native code, not served
// here): the beautify engine. Its native library is not here, so every call reports failure.
package com.sensetime.stmobile;

import com.sensetime.stmobile.model.STHumanAction;

public class STBeautifyNative {
    /** The engine's general failure result. */
    private static final int NOT_AVAILABLE = -1;

    public int createInstance() {
        return NOT_AVAILABLE;
    }

    public int setParam(int type, float value) {
        return NOT_AVAILABLE;
    }

    public int processTexture(int textureIn, int width, int height, int rotate, STHumanAction humanAction,
                              int textureOut, STHumanAction humanActionOut) {
        return NOT_AVAILABLE;
    }

    public void destroyBeautify() {
    }
}
