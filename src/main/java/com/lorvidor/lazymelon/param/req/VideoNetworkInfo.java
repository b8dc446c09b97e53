package com.lorvidor.lazymelon.param.req;

/**
 * The network state the video requests report: whether playback has stalled (blocked) since the
 * last preload that the network was fast enough for.
 */
public final class VideoNetworkInfo {
    private static volatile int blockStatus;

    private VideoNetworkInfo() {
    }

    /** Clears the stall mark, after both neighbours could be preloaded. */
    public static void resetBlockStatus() {
        blockStatus = 0;
    }
}
