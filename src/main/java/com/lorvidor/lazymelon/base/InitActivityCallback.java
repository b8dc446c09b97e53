/*
 * Hands every destroyed activity to InputMethodLeakFixer after the default destroy handling, and
 * overrides no other lifecycle event.
 */
package com.lorvidor.lazymelon.base;

import android.app.Activity;

import com.lorvidor.lazymelon.commonlib.InputMethodLeakFixer;
import com.lorvidor.lazymelon.uikit.app.ActivityLifecycleAdapter;

public class InitActivityCallback extends ActivityLifecycleAdapter {

    @Override
    public void onActivityDestroyed(Activity activity) {
        super.onActivityDestroyed(activity);
        InputMethodLeakFixer.fixInputMethodLeak(activity);
    }
}
