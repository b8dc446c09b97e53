package com.lorvidor.lazymelon.commonlib;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.lang.reflect.Field;

/**
 * InputMethodManager is process-wide and can hold views of a finished Activity in private fields.
 * This nulls those fields.
 */
public class InputMethodLeakFixer {

    public static void fixInputMethodLeak(Context destContext) {
        if (null == destContext) {
            return;
        }

        InputMethodManager inputMethodManager = (InputMethodManager) destContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager == null) {
            return;
        }

        String[] arr = new String[]{"mCurRootView", "mServedView", "mNextServedView", "mLastSrvView"};
        Field f = null;
        Object obj_get = null;
        // Each field is tried on its own. A name missing on this platform version throws, and only
        // that field is skipped.
        for (String param : arr) {
            try {
                f = inputMethodManager.getClass().getDeclaredField(param);
                if (!f.isAccessible()) {
                    f.setAccessible(true);
                }
                obj_get = f.get(inputMethodManager);
                if (obj_get instanceof View) {
                    View v_get = (View) obj_get;
                    // This is an identity check, so views from any other context are left in
                    // place.
                    if (v_get.getContext() == destContext) {
                        f.set(inputMethodManager, null);
                    }
                }
            } catch (Throwable th) {
            }
        }
    }

}
