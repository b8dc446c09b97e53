// Stand-in for SVGAPlayer-Android (JitPack only, not served here), under the obfuscated name the
// app uses for the drawable of an animation (with its dynamic entity). It tracks the frame shown
// and draws nothing.
package com.opensource.svgaplayer;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public class d extends Drawable {
    final l videoItem;
    final e dynamicItem;
    int currentFrame;

    public d(l videoItem) {
        this(videoItem, new e());
    }

    public d(l videoItem, e dynamicItem) {
        this.videoItem = videoItem;
        this.dynamicItem = dynamicItem;
    }

    @Override public void draw(Canvas canvas) {
    }

    @Override public void setAlpha(int alpha) {
    }

    @Override public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override public int getOpacity() {
        return PixelFormat.TRANSPARENT;
    }
}
