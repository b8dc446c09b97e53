package com.zalretor.android.foundation;

/**
 * The generalised A/B groups the server last sent ("generalised_ab"), echoed in event logs.
 */
public final class GeneralisedAB {
    private static final GeneralisedAB INSTANCE = new GeneralisedAB();
    private volatile String generalisedAB = "";

    public static GeneralisedAB get() {
        return INSTANCE;
    }

    public String getGeneralisedAB() {
        return generalisedAB;
    }

    public void setGeneralisedAB(String generalisedAB) {
        this.generalisedAB = generalisedAB == null ? "" : generalisedAB;
    }
}
