/*
 * RelativeLayout that shrinks on touch down and grows back on touch up or cancel, as press
 * feedback. Scaling is on by default. setAnimate(false) turns it off and restores normal touch
 * handling. Whether touches are handled at all follows the clickable flag recorded by
 * setClickable.
 */
package com.zalretor.android.jarvis.section.room;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.zalretor.android.jarvis.R;

public class ScaleBtnRelativeLayout extends RelativeLayout {

    public ScaleBtnRelativeLayout(Context context) {
        super(context);
    }

    public ScaleBtnRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScaleBtnRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * With animation on but mAbleClick false, every event is consumed and ignored, so both the
     * click and the scale stop.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!animate) {
            return super.onTouchEvent(event);
        }
        if (mAbleClick) {
            super.onTouchEvent(event);
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    beginScale(R.anim.set_scale_in);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    beginScale(R.anim.set_scale_out);
                    break;
            }
        }
        return true;
    }

    private synchronized void beginScale(int anim) {
        Animation animation = AnimationUtils.loadAnimation(getContext(), anim);
        // An 80 ms animation that is kept after it ends holds the shrunken look until the finger
        // lifts.
        animation.setDuration(80);
        animation.setFillAfter(true);
        startAnimation(animation);
    }


    @Override
    public void setVisibility(int visibility) {
        // Clears any kept scale so the view does not reappear shrunk.
        clearAnimation();
        super.setVisibility(visibility);
    }

    /**
     * Tracks clickability only through the setClickable override below.
     */
    boolean mAbleClick;

    @Override
    public void setClickable(boolean clickable) {
        super.setClickable(clickable);
        mAbleClick = clickable;
    }

    private boolean animate = true;

    public void setAnimate(boolean animate) {
        this.animate = animate;
    }
}
