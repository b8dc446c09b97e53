package com.lorvidor.lazymelon.ui.main.tip;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;

import com.lorvidor.lazymelon.uikit.widget.ToastUtils;
import com.zalretor.android.lib.core.base.param.feed.VideoData;

/**
 * A feed guide shown once per install: while the feed page is shown, the first video change that
 * {@link #accepts} shows its hint and marks it shown.
 */
abstract class FeedGuideTip implements LifecycleObserver {
    private Fragment page;

    protected abstract String key();

    protected abstract int textRes();

    protected abstract boolean accepts(VideoData data, boolean isRefresh);

    protected void onShown() {
    }

    public void onResume(Fragment fragment) {
        page = fragment;
    }

    public void onPause(Fragment fragment) {
        page = null;
    }

    public void onVideoChange(VideoData data, boolean isRefresh) {
        Context context = page == null ? null : page.getContext();
        if (context == null || data == null || !accepts(data, isRefresh)) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences("feed_guide_tips", Context.MODE_PRIVATE);
        if (prefs.getBoolean(key(), false)) {
            return;
        }
        prefs.edit().putBoolean(key(), true).apply();
        ToastUtils.show(context, context.getString(textRes()));
        onShown();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    void release() {
        page = null;
    }
}
