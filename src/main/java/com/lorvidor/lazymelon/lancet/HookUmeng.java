/*
 * Proxies onHandleIntent of UmengMessageCallbackHandlerService: it logs, runs the original, and on
 * an Exception passes the stack trace to a_2.a instead of rethrowing.
 */
package com.lorvidor.lazymelon.lancet;

import android.content.Intent;

import com.crashlytics.android.a_2;
import com.lorvidor.lazymelon.commonlib.DebugLogger;
import com.lorvidor.lazymelon.commonlib.StackTraceUtil;

import me.ele.lancet.base.Origin;
import me.ele.lancet.base.annotations.Proxy;
import me.ele.lancet.base.annotations.TargetClass;

public class HookUmeng {
    @Proxy("onHandleIntent")
    @TargetClass("com.umeng.message.UmengMessageCallbackHandlerService")
    public void onHandleIntent(Intent intent){
        try {
            DebugLogger.logDebugOnEmptyTag("zhangsan","setUmengMessageCallbackHandlerService onHandleIntent hook");
            Origin.callVoid();
        } catch (Exception e) {
            // StackTraceUtil first turns the exception into a string, because a_2.a is called with
            // text.
            a_2.a(StackTraceUtil.getStackTraceString(e));
        }
    }
}
