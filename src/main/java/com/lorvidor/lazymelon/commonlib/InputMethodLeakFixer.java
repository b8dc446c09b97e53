/*
 * Uses reflection to clear any of four InputMethodManager fields that still point to a View whose
 * context is destContext, so the system service stops holding views of that context.
 */
package com.lorvidor.lazymelon.commonlib;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.lang.reflect.Field;

public class InputMethodLeakFixer {

    public static void fixInputMethodLeak(Context destContext) {
        if (null == destContext) {
            return;
        }

        InputMethodManager inputMethodManager = (InputMethodManager) destContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager == null) {
            return;
        }

        String[] fieldNames = new String[]{"mCurRootView", "mServedView", "mNextServedView", "mLastSrvView"};
        Field field = null;
        Object value = null;
        for (String fieldName : fieldNames) {
            // Each field is tried on its own; a missing field or refused access throws, is
            // swallowed, and the loop moves on to the next name.
            try {
                field = inputMethodManager.getClass().getDeclaredField(fieldName);
                if (!field.isAccessible()) {
                    field.setAccessible(true);
                }
                value = field.get(inputMethodManager);
                if (value instanceof View) {
                    View view = (View) value;
                    // Identity comparison: only views created with exactly this context are
                    // released.
                    if (view.getContext() == destContext) {
                        field.set(inputMethodManager, null);
                    }
                }
            } catch (Throwable th) {
            }
        }
    }

}
