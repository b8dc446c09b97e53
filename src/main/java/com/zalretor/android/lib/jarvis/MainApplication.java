package com.zalretor.android.lib.jarvis;

/**
 * The game's Application base: the video app's MainApplication, with the instance the game reads.
 */
public class MainApplication extends com.lorvidor.lazymelon.MainApplication {
    protected static MainApplication instance;

    public static MainApplication getApp() {
        return instance;
    }

    public static MainApplication getInstance() {
        return instance;
    }
}
