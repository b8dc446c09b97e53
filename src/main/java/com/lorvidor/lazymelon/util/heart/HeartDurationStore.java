/*
 * Keeps a duration total in SharedPreferences under "heart_key_sum" and reports it as a
 * HeartDuration event: saveDuration overwrites the stored value and marks it dirty, and
 * sendDuration sends and zeroes it only when dirty.
 */
package com.lorvidor.lazymelon.util.heart;

import android.content.SharedPreferences;

import com.lorvidor.lazymelon.param.log.HeartDuration;
import com.lorvidor.lazymelon.util.EventLogger;

public class HeartDurationStore {
    private SharedPreferences prefs;
    /**
     * Starts true, so the first sendDuration after construction sends whatever value is stored.
     */
    boolean dirty = true;

    public HeartDurationStore(SharedPreferences sp) {
        this.prefs = sp;
    }

    public synchronized void saveDuration(int sum) {
        prefs.edit().putInt("heart_key_sum", sum).apply();
        dirty = true;
        log("saveHeartDuration " + sum);
    }

    public synchronized void sendDuration() {
        if (dirty) {
            dirty = false;
            int sum = prefs.getInt("heart_key_sum", 0);
            log("sendHeartDuration " + sum);
            EventLogger.getInstance().logEvent(new HeartDuration(sum));
            reset();
        }
    }

    public void reset() {
        prefs.edit().putInt("heart_key_sum", 0).apply();
    }

    private void log(String message) {
    }
}
