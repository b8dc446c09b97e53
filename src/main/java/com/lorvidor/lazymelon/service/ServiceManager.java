/*
 * Owns the fixed list of launchers and forwards start and stop to each of them in turn.
 */
package com.lorvidor.lazymelon.service;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ServiceManager {

    public interface LauncherHost {}

    private static final long TIMEOUT_MILLIS = TimeUnit.SECONDS.toMillis(30);

    private List<ComponentLauncher> launchers = new ArrayList<>();

    public ServiceManager(LauncherHost host) {
        // Order is fixed: the HMS push launcher runs before the log service launcher, both in
        // start and in stop.
        launchers.add(new HmsPushLauncher());
        launchers.add(new LogServiceLauncher());
    }

    /**
     * Launchers run in list order on the caller's thread; an exception from one stops the loop
     * before the rest.
     */
    public void start(Context context) {
        for (ComponentLauncher launcher : launchers) {
            launcher.start(context);
        }
    }

    public void stop(Context context) {
        for (ComponentLauncher launcher : launchers) {
            launcher.stop(context);
        }
    }
}
