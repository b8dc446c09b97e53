/*
 * Supplies a GIF width read that cannot throw, which GifHolder uses when sizing a decoded GIF;
 * Lancet's Proxy and TargetClass annotations tie it to GifDrawable.getIntrinsicWidth.
 */
package com.lorvidor.lazymelon.chatgroup.adapter;

import com.bumptech.glide.load.resource.gif.GifDrawable;

import me.ele.lancet.base.annotations.Proxy;
import me.ele.lancet.base.annotations.TargetClass;

class GifDrawableHook {
    private GifDrawableHook() {
    }

    // Reads the GIF width, falling back to 0 if the drawable throws.
    @Proxy("getIntrinsicWidth")
    @TargetClass("com.bumptech.glide.load.resource.gif.GifDrawable")
    static int getIntrinsicWidth(GifDrawable drawable) {
        try {
            return drawable.getIntrinsicWidth();
        } catch (Exception e) {
            e.printStackTrace();
            // A zero width is passed on to the caller's size calculation instead of the exception.
            return 0;
        }
    }
}
