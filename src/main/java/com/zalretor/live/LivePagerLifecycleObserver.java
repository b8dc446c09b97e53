package com.zalretor.live;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.zalretor.live.player.VideoPlayerManager;

import java.util.HashSet;
import java.util.Set;

/**
 * Registered by LivePagerActivity while it lives: the stream pauses when the whole app goes to the
 * background and plays again, with sound, when it comes back; a stream it did not pause is left alone.
 * Only activities started since it was registered count: the screen below, stopped once the pager
 * shows, is no trip to the background.
 */
public class LivePagerLifecycleObserver implements Application.ActivityLifecycleCallbacks {

    private final Set<Activity> started = new HashSet<>();
    private boolean pausedInBackground;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (started.add(activity) && started.size() == 1 && pausedInBackground) {
            pausedInBackground = false;
            VideoPlayerManager.getInstance().resume(false);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (started.remove(activity) && started.isEmpty()) {
            pausedInBackground = !VideoPlayerManager.getInstance().isPaused();
            VideoPlayerManager.getInstance().pause();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
