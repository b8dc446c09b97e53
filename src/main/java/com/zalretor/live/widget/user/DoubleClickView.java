/*
 * Overlays its content with a touch area that tells single taps from double taps and plays a
 * Lottie animation centred on the point of each double tap. Touches pass from a touch listener
 * into a GestureDetector, whose callbacks start the animation and then notify the
 * DoubleClickListener. An animator listener shows the animation view when playback starts and
 * hides it when playback ends or is cancelled, posting both changes through a main-thread handler.
 * release() runs on detach, cancels those posts and drops the animation view and the handler.
 * onAttachedToWindow() restores them.
 */
package com.zalretor.live.widget.user;

import android.animation.Animator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.lorvidor.lazymelon.commonlib.DensityUtil;

public class DoubleClickView extends RelativeLayout {

    /**
     * Field initialisers run after the RelativeLayout constructor returns, so getContext() is
     * already valid here and in iconSize.
     */
    private LottieAnimationView lottieView = new LottieAnimationView(getContext());
    private RelativeLayout.LayoutParams layoutParams;
    private GestureDetector gestureDetector;

    /**
     * Width and height of the animation view in pixels, which is 160dp converted for the screen
     * density.
     */
    private int iconSize = DensityUtil.dip2px(getContext(), 160);
    private DoubleClickListener doubleClickListener;
    private Handler handler = new Handler(Looper.getMainLooper());

    public DoubleClickView(Context context) {
        super(context);
        init();
    }

    public DoubleClickView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DoubleClickView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * onSingleTap comes only after the double-tap timeout passes with no second tap. onDoubleTap
     * comes after the icon animation has started.
     */
    public interface DoubleClickListener {
        void onSingleTap();
        void onDoubleTap();
    }

    public void setDoubleClick(DoubleClickListener listener) {
        this.doubleClickListener = listener;
    }

    /**
     * When the touch listener returns false, a clickable view still consumes the event in
     * onTouchEvent. That keeps the rest of the gesture coming to this view, so the detector sees
     * complete taps.
     */
    private void init() {
        setClickable(true);
        setLongClickable(true);

        if (lottieView != null) {
            lottieView.setImageAssetsFolder("lottie_favorite_click");
            lottieView.setAnimation("player_icon_favorite_click.json");
        }
        layoutParams = new RelativeLayout.LayoutParams(iconSize, iconSize);
        // Field initialisers run before init(), so animatorListener already exists when it is
        // registered here.
        lottieView.addAnimatorListener(animatorListener);
        addView(lottieView, layoutParams);
        // The view stays hidden until a double tap; animatorListener makes it visible when
        // playback starts.
        lottieView.setVisibility(View.GONE);

        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Coordinates are relative to this view and are truncated to whole pixels.
                playAnimationAt((int) e.getX(), (int) e.getY());
                if (doubleClickListener != null) {
                    doubleClickListener.onDoubleTap();
                }
                return super.onDoubleTap(e);
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (doubleClickListener != null) {
                    doubleClickListener.onSingleTap();
                }
                return super.onSingleTapConfirmed(e);
            }


        });

        setOnTouchListener(new OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The detector's result decides whether the event counts as handled; when it is
                // false, the view's own onTouchEvent still runs.
                return gestureDetector.onTouchEvent(event);
            }
        });
    }

    private void playAnimationAt(int x, int y) {
        // Subtracting half the icon size from each coordinate puts the icon's centre on the tap.
        // Example: with iconSize 480, a tap at (300, 500) gives margins of (60, 260). The shared
        // LayoutParams is set again so that the view lays out at the new position.
        layoutParams.setMargins(x - (iconSize / 2), y - (iconSize / 2), 0, 0);
        lottieView.setLayoutParams(layoutParams);
        lottieView.playAnimation();
    }

    Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
            showView(lottieView);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            hideView(lottieView);
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            hideView(lottieView);
        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };

    /**
     * Posting the change through the handler applies it on the main thread, whichever thread the
     * animator calls from.
     */
    private void showView(final LottieAnimationView view) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (view != null) {
                    view.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void hideView(final LottieAnimationView view) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (view != null) {
                    view.setVisibility(View.GONE);
                    view.clearAnimation();
                }
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A detached view can be attached again: take back what release() dropped. init() added
        // the animation view first.
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        if (lottieView == null) {
            // The animator listener added in init() is still registered on this child, so showing
            // and hiding keep working after the view is restored.
            lottieView = (LottieAnimationView) getChildAt(0);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The view is released before the superclass detaches, so no queued show or hide runs
        // against a detached view.
        release();
        super.onDetachedFromWindow();
    }

    /**
     * Drops any pending show or hide posts. After this the animation view and the handler are
     * null until the view is attached again.
     */
    public void release() {
        if (lottieView != null) {
            lottieView.clearAnimation();
            lottieView = null;
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }
}
