/*
 * On every activity creation tells the PushAgent that the app has started; any exception is caught
 * and its stack trace string passed on, so creation goes ahead.
 */
package com.lorvidor.lazymelon.base;

import android.app.Activity;

import com.lorvidor.lazymelon.commonlib.StackTraceUtil;
import com.lorvidor.lazymelon.uikit.app.ActivityLifecycleAdapter;
import com.umeng.message.PushAgent;

public class PushStartCallback extends ActivityLifecycleAdapter {

    @Override
    public void onActivityCreated(Activity activity) {
        super.onActivityCreated(activity);
        try {
            PushAgent.getInstance(activity).onAppStart();
        } catch (Exception e) {
            com.crashlytics.android.a_2.a(StackTraceUtil.getStackTraceString(e));
        }
    }
}
