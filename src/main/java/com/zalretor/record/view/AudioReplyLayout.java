/*
 * Frame layout that animates a view supplied from outside in and out. setAnimView must be called
 * before show or hide, since both use animView directly. show makes the view visible and plays a
 * scale animation with a 500 ms start offset. hide plays the reverse scale animation and hides the
 * view only once that animation ends, so it stays on screen while it shrinks.
 */
package com.zalretor.record.view;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.zalretor.android.jarvis.R;

public class AudioReplyLayout extends FrameLayout {

    private Context context;

    private View animView;

    private Animation showAnim;
    private Animation hideAnim;

    public AudioReplyLayout(Context context) {
        super(context);
        initContext(context);
    }

    public AudioReplyLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initContext(context);
    }

    public AudioReplyLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initContext(context);
    }

    private void initContext(Context c) {
        context = c;
    }

    public void setAnimView(View v) {
        animView = v;
    }

    public void show() {
        animView.setVisibility(View.VISIBLE);
        showAnim = AnimationUtils.loadAnimation(context, R.anim.record_anim_font_scale);
        showAnim.setStartOffset(500);
        animView.startAnimation(showAnim);
    }

    public void hide() {
        // A new Animation is loaded on each call, so repeated hide calls each attach their own
        // listener.
        hideAnim  = AnimationUtils.loadAnimation(context, R.anim.record_anim_back_scale);
        animView.startAnimation(hideAnim);

        hideAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                // GONE is posted to a Handler rather than set inside onAnimationEnd, so the
                // visibility change runs after the animation callback has returned.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        animView.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
    }
}
