package com.zalretor.emoji.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

/** Finds the activity a view's context belongs to. */
public class ActivityUtils {
    /** Unwraps context wrappers down to the activity, or returns null when there is none. */
    public static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
