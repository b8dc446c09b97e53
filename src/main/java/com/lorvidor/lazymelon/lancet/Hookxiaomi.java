/*
 * Lancet proxies for three methods in classes under com.xiaomi run the original and print any
 * Exception. The two static boolean proxies return false on failure, and onActivityResumed just
 * returns.
 */
package com.lorvidor.lazymelon.lancet;

import android.app.Activity;
import android.content.Context;

import com.lorvidor.lazymelon.commonlib.DebugLogger;

import me.ele.lancet.base.Origin;
import me.ele.lancet.base.annotations.Proxy;
import me.ele.lancet.base.annotations.TargetClass;

public class Hookxiaomi {

    /**
     * Unlike hookC, logs before the call; a thrown Exception yields false.
     */
    @Proxy("p")
    @TargetClass("com.xiaomi.channel.commonutils.android.d")
    public static boolean hookP(Context context){
        try {
            DebugLogger.logDebugOnEmptyTag("zhangsan","Xiaomi d.p hook");
            return (boolean) Origin.call();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Proxy("c")
    @TargetClass("com.xiaomi.channel.commonutils.android.a")
    public static boolean hookC(Context context){
        try {
            return (boolean) Origin.call();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * An Exception in the resume callback is printed and not rethrown.
     */
    @Proxy("onActivityResumed")
    @TargetClass("com.xiaomi.mipush.sdk.a")
    public void onActivityResumed(Activity activity){
        try {
            Origin.callVoid();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
