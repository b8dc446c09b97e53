/*
 * Wraps a Fresco AnimationBackend and passes each call through except the loop count, which is the
 * fixed value given at construction; VcTopicAdapter passes Integer.MAX_VALUE.
 */
package com.zalretor.vc.wdiget;

import android.support.annotation.Nullable;

import com.facebook.fresco.animation.backend.AnimationBackend;
import com.facebook.fresco.animation.backend.AnimationBackendDelegate;

public class LoopAnimationBackend extends AnimationBackendDelegate {

    private int loopCount;

    public LoopAnimationBackend(@Nullable  AnimationBackend animationBackend, int loopCount) {
        super(animationBackend);
        this.loopCount = loopCount;
    }

    @Override
    public int getLoopCount() {
        return loopCount;
    }
}
