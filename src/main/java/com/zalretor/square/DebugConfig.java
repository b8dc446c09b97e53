package com.zalretor.square;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.lorvidor.lazymelon.commonlib.AppContextHolder;

/**
 * Whether the square's debug logging is on: only in a debuggable build.
 */
public class DebugConfig {

    public static boolean isDebug() {
        Context context = AppContextHolder.getAppContext();
        return context != null
                && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
