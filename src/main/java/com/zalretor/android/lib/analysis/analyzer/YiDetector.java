package com.zalretor.android.lib.analysis.analyzer;

import android.app.Activity;
import android.content.Context;

/**
 * The main screen's device detection: each detect() samples the gyroscope for the "feed" scene
 * through SensorCollector, which hands the record to YiAnalyzer; destroy() ends a sampling still
 * running.
 */
public class YiDetector {
    private final Context context;

    public YiDetector(Activity activity) {
        this.context = activity.getApplicationContext();
    }

    public void detect() {
        SensorCollector.getInstance(context).startCollect(context, "feed");
    }

    public void destroy() {
        SensorCollector.getInstance(context).stopCollect(context);
    }
}
