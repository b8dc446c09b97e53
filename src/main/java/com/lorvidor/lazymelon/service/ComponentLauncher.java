package com.lorvidor.lazymelon.service;

import android.content.Context;

/**
 * Starts and stops a component.
 */

public interface ComponentLauncher {

    /**
     * Implementations may need a specific Context; HmsPushLauncher casts it to Activity.
     */
    void start(Context context);

    void stop(Context context);
}
