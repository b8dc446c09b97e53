package com.lorvidor.lazymelon.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.lorvidor.lazymelon.MainApplication;
import com.lorvidor.lazymelon.param.log.AppExit;

/**
 * Counts the app's live activities and the time it has been in the foreground. Going to the
 * background reports an app exit (source Home) unless the exit was already reported (the main
 * screen's back-twice). It registers itself with the application on first use, which the splash
 * makes before its own creation is counted.
 */
public class AppLifecycleUtil implements Application.ActivityLifecycleCallbacks {
    /** When the app last came to the foreground (ms). */
    public static long foregroundStartTime = System.currentTimeMillis();

    private static AppLifecycleUtil instance;

    private int activityCount;
    private int startedCount;
    private boolean skipExitReport;
    private boolean splashHandled;

    public static synchronized AppLifecycleUtil getInstance() {
        if (instance == null) {
            instance = new AppLifecycleUtil();
            MainApplication.getInstance().registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    public int getActivityCount() {
        return activityCount;
    }

    /** Starts counting the usage time anew (a cold start). */
    public void flushUsage() {
        foregroundStartTime = System.currentTimeMillis();
    }

    /** The start was reported by a push target, not by the splash. */
    public void setSplashHandled(boolean splashHandled) {
        this.splashHandled = splashHandled;
    }

    public void setSkipExitReport(boolean skipExitReport) {
        this.skipExitReport = skipExitReport;
    }

    public void reportAppExit(EMConstant.AppExitSource source, long time) {
        int duration = (int) ((time - foregroundStartTime) / 1000);
        EventLogger.getInstance().logEvent(new AppExit(source, duration, splashHandled ? "push" : "normal"));
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activityCount++;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (startedCount++ == 0) {
            foregroundStartTime = System.currentTimeMillis();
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
        if (--startedCount == 0) {
            if (!skipExitReport) {
                reportAppExit(EMConstant.AppExitSource.Home, System.currentTimeMillis());
            }
            skipExitReport = false;
            splashHandled = false;
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activityCount--;
    }
}
