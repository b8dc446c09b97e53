package com.zalretor.android.foundation;

/**
 * System services of the application context that Foundation was activated with.
 */
public final class ServiceFetcher {
    public static Object getSystemService(String name) {
        return Foundation.get().getContext().getSystemService(name);
    }
}
