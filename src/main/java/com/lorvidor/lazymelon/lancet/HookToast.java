/*
 * Guards ToastUtils.showShort through a Lancet proxy: after a debug log, it drops the toast for a
 * null context or a finishing Activity, and it swallows Exceptions from the original.
 */
package com.lorvidor.lazymelon.lancet;

import android.app.Activity;
import android.content.Context;

import com.lorvidor.lazymelon.commonlib.DebugLogger;

import me.ele.lancet.base.Origin;
import me.ele.lancet.base.annotations.Proxy;
import me.ele.lancet.base.annotations.TargetClass;

public class HookToast {

    @Proxy("showShort")
    @TargetClass("com.rightpaddle.other.util.ToastUtils")
    public static void showShort(Context context, CharSequence strResId){
        DebugLogger.logDebugOnEmptyTag("zhangsan","showShort hook");
        if (context == null){
            return;
        }
        try {
            // A finishing Activity gets no toast; other Context types go straight to the original.
            if (context instanceof Activity && ((Activity) context).isFinishing()){
                return;
            }
            Origin.callVoid();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
