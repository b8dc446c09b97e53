// Stand-in for SVGAPlayer-Android (JitPack only, not served here): the animation view. It plays its
// drawable's animation by the clock (frames at the animation's frame rate, for the set number of
// loops; 0 is endless), reporting each frame and the end to its callback.
package com.opensource.svgaplayer;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SVGAImageView extends ImageView {
    private int loops;
    private int loopsPlayed;
    private b callback;
    private final Runnable step = this::step;

    public SVGAImageView(Context context) {
        super(context);
    }

    public SVGAImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SVGAImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setLoops(int loops) {
        this.loops = loops;
    }

    public void setCallback(b callback) {
        this.callback = callback;
    }

    /** Starts the animation from its first frame. */
    public void a() {
        removeCallbacks(step);
        Drawable drawable = getDrawable();
        if (!(drawable instanceof d)) {
            return;
        }
        ((d) drawable).currentFrame = -1;
        loopsPlayed = 0;
        post(step);
    }

    private void step() {
        Drawable drawable = getDrawable();
        if (!(drawable instanceof d)) {
            return;
        }
        d animation = (d) drawable;
        l item = animation.videoItem;
        int frame = animation.currentFrame + 1;
        if (frame >= item.frames) {
            loopsPlayed++;
            if (loops > 0 && loopsPlayed >= loops) {
                if (callback != null) {
                    callback.a();
                }
                return;
            }
            frame = 0;
            if (callback != null) {
                callback.b();
            }
        }
        animation.currentFrame = frame;
        invalidate();
        if (callback != null) {
            callback.a(frame, (frame + 1) / (double) item.frames);
        }
        postDelayed(step, 1000L / Math.max(1, item.fps));
    }
}
