package com.lorvidor.lazymelon.uikit.widget;

import android.content.Context;

/**
 * Short toasts, through toast.Toaster (also reachable as ToastUtils.Toaster).
 */
public class ToastUtils {

    public static void show(Context context, String text) {
        Toaster.show(context, text);
    }

    public static void show(String text) {
        Toaster.show(text);
    }

    public static class Toaster extends com.lorvidor.lazymelon.uikit.widget.toast.Toaster {
    }
}
