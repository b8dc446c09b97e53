/*
 * Estimates download speed as a string from the change in received kilobytes between two getSpeed
 * calls.
 */
package com.zalretor.live.utils;

import android.net.TrafficStats;

import com.zalretor.android.lib.AppManger;

/**
 * 流量统计
 *
 */
public class TrafficSpeedMonitor {

    private long lastRxKb = 0;
    private long lastTime = 0;

    /**
     * Returns 0 when per-app statistics are unsupported; otherwise reports device-wide received
     * kilobytes.
     */
    private long getRxKb() {
        if (TrafficStats.getUidRxBytes(AppManger.getInstance().getApp().getApplicationInfo().uid) == TrafficStats.UNSUPPORTED) {
            return 0;
        }
        return TrafficStats.getTotalRxBytes() / 1024;
    }

    public String getSpeed() {
        long currentRxKb = getRxKb();
        long currentTime = System.currentTimeMillis();
        // One decimal digit comes from the remainder, e.g. 5 KB over 2000 ms gives 2 and then 5,
        // so "2.5 kb/s"; the first call measures against zero baselines.
        long speed = (currentRxKb - lastRxKb) * 1000 / (currentTime - lastTime);
        long besidePoint = (currentRxKb - lastRxKb) * 1000 % (currentTime - lastTime) * 10 / (currentTime - lastTime);//小数部分
        lastTime = currentTime;
        lastRxKb = currentRxKb;
        return String.valueOf(speed) + "." + String.valueOf(besidePoint) + " kb/s";
    }
}
