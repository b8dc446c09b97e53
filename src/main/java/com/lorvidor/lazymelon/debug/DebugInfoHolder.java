package com.lorvidor.lazymelon.debug;

/**
 * Keeps the source that last brought the app back (the "from" of a lazyrp link) for debugging.
 */
public class DebugInfoHolder {

    private static volatile String debugInfo;

    public static void setDebugInfo(String info) {
        debugInfo = info;
    }
}
