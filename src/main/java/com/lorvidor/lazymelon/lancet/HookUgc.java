/*
 * Proxies VideoPlayerGLSurfaceView.stopPlay so that an Exception from the original is printed
 * rather than thrown to the caller.
 */
package com.lorvidor.lazymelon.lancet;

import me.ele.lancet.base.Origin;
import me.ele.lancet.base.annotations.Proxy;
import me.ele.lancet.base.annotations.TargetClass;

public class HookUgc {

    @Proxy("stopPlay")
    @TargetClass("org.lazymelon.view.VideoPlayerGLSurfaceView")
    public void stopPlay(){
        try {
            Origin.callVoid();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
