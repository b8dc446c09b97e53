package com.zalretor.live;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.zalretor.live.player.VideoPlayerManager;

/**
 * Registered by LivePagerActivity while it lives: the stream pauses when the whole app goes to the
 * background and plays again, with sound, when it comes back; a stream it did not pause is left alone.
 */
public class LivePagerLifecycleObserver implements Application.ActivityLifecycleCallbacks {

    private int started;
    private boolean pausedInBackground;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (started++ == 0 && pausedInBackground) {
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
        if (started > 0 && --started == 0) {
            pausedInBackground = true;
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
