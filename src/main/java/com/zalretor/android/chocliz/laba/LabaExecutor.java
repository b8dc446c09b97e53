package com.zalretor.android.chocliz.laba;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The one thread that Laba's player and download steps run on, so they keep their order.
 */
public class LabaExecutor {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    public static ExecutorService getExecutor() {
        return EXECUTOR;
    }
}
