// Stand-in for SenseTime STMobile (beauty/face-tracking SDK, vendor jar + native code, not served
// here): the GL pre/post renderer; with no GL here it passes the camera texture through unchanged.
package com.sensetime.stmobile;

import java.nio.ByteBuffer;

public class STGLRender {
    private boolean inited;

    public boolean isInited() {
        return inited;
    }

    public void init(int width, int height, int orientation) {
        inited = true;
    }

    public void adjustTextureBuffer(int orientation, boolean flipHorizontal, boolean flipVertical) {
    }

    public int preProcess(int textureId, ByteBuffer buffer) {
        return textureId;
    }

    public int drawTexture(int textureId, int mode) {
        return 0;
    }

    public void destroy() {
        inited = false;
    }
}
