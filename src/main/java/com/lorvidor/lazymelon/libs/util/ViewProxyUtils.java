package com.lorvidor.lazymelon.libs.util;

/**
 * Checks the views and activities a presenter is built with.
 */
public class ViewProxyUtils {

    public static <T> T checkNotNull(T view) {
        if (view == null) {
            throw new NullPointerException("view is null");
        }
        return view;
    }

    /** The view a presenter keeps: the given one, which must be set. */
    public static <T> T wrap(T view) {
        return checkNotNull(view);
    }
}
