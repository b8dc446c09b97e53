// Stand-in for the "effects" GL video-effects kit (com.effects, vendor module with native code, not
// served here): frame read-back for face detection. Its native code is not here: it can't set up,
// and gives no buffer and no face.
package com.effects.processor;

import com.sensetime.stmobile.model.STHumanAction;

import java.nio.ByteBuffer;

public class RenderProcessor {
    public int init(int width, int height) {
        return -1;
    }

    public long getNativeBuffer(ByteBuffer buffer, int offset) {
        return 0;
    }

    public STHumanAction getHumanAction(long faceAction) {
        return null;
    }

    public void release() {
    }
}
