/*
 * Wraps HuaweiApiClientImpl.connect in a Lancet proxy that runs the original call and prints any
 * Exception instead of passing it to the caller.
 */
package com.lorvidor.lazymelon.lancet;

import android.app.Activity;

import me.ele.lancet.base.Origin;
import me.ele.lancet.base.annotations.Proxy;
import me.ele.lancet.base.annotations.TargetClass;

public class HookHuawei {
    @Proxy("connect")
    @TargetClass("com.huawei.hms.api.HuaweiApiClientImpl")
    public static void connect(Activity activity){
        try {
            Origin.callVoid();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
