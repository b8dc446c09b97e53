/*
 * Header for SwipeRefreshView that follows the container's calls: onPull with a progress from 0 to
 * 1, then onRefreshing, onReset and onHide. The title and progress views are created only in
 * onFinishInflate, so the header must be inflated from a layout before any callback. While
 * pulling, the title fades in and slides down. At full pull the text changes to the release
 * prompt, and the progress bar replaces the title while refreshing.
 */
package com.lorvidor.lazymelon.ui.feed.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalretor.android.jarvis.R;

/**
 * 下拉刷新HeaderView。<br/>
 */
public class SwipeRefreshHeaderView extends FrameLayout implements SwipeRefreshView.Header {
    private TextView titleView;
    private ProgressBar progressBar;

    public SwipeRefreshHeaderView(@NonNull Context context) {
        super(context);
    }

    public SwipeRefreshHeaderView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        setClipChildren(false);

        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_feed_refresh_header, this, true);
        titleView = (TextView) rootView.findViewById(android.support.v4.R.id.title);
        titleView.setVisibility(View.GONE);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onPull(float progress) {
        // Exact comparisons: at 0 the header is shown with a transparent title, and at 1 only the
        // text changes, so alpha and offset keep their last in-between values.
        if (progress == 0) {
            setVisibility(View.VISIBLE);
            titleView.setText("下拉刷新");
            titleView.setVisibility(View.VISIBLE);
            titleView.setAlpha(0f);
            progressBar.setVisibility(View.GONE);
        } else if (progress == 1) {
            titleView.setText("松开立即刷新");
        } else {
            titleView.setTranslationY(calcTitleOffset(progress));
            titleView.setAlpha(progress);
        }
    }

    /**
     * Moves the title across half of the free height, scaled by progress. Example: header 200 px
     * and title 40 px at 0.5 give (160 × 0.5) / 2 = 40 px.
     */
    private float calcTitleOffset(float progress) {
        return (getMeasuredHeight() - titleView.getMeasuredHeight()) * progress / 2;
    }

    @Override
    public void onRefreshing() {
        titleView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onHide() {
        setVisibility(View.GONE);
    }

    @Override
    public void onReset() {
        createResetAnimator().start();
    }

    /**
     * Slides the title back to 0 and fades it out from its current values together, linearly, over
     * 200 ms.
     */
    private AnimatorSet createResetAnimator() {
        ObjectAnimator titleTranslateAnim = ObjectAnimator.ofFloat(titleView, "translationY", titleView.getTranslationY(), 0);
        ObjectAnimator titleAlphaAnim = ObjectAnimator.ofFloat(titleView, "alpha", titleView.getAlpha(), 0);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(new LinearInterpolator());
        animatorSet.playTogether(titleTranslateAnim, titleAlphaAnim);
        animatorSet.setDuration(200);
        return animatorSet;
    }
}
