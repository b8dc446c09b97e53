package com.lorvidor.lazymelon.commonlib;

import android.content.Context;

/**
 * Whether a context may still show views: an Activity that is finishing or destroyed may not.
 */
public class ContextUtil {

    public static boolean isContextAlive(Context context) {
        return ImageLoader2.isContextAlive(context);
    }
}
