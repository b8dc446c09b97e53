package com.lorvidor.lazymelon.lancet;

import me.ele.lancet.base.Origin;
import me.ele.lancet.base.annotations.Proxy;
import me.ele.lancet.base.annotations.TargetClass;

public class HookSeek {
    /**
     * Calls pass through to the original setRange, with currentDuration capped just below
     * max - min. Exceptions are not caught here.
     */
    @Proxy("setRange")
    @TargetClass("com.rightpaddle.yhtool.ugcsource.other.view.seekbar.RangeSeekBar")
    public void setRange(float min, float max, float currentDuration, int increaseValue){
        currentDuration = Math.min(currentDuration,max - min - 0.001f);
        Origin.callVoid();
    }
}
