/*
 * Holds one PushCallback slot on a lazily created shared instance; getCallback returns null until
 * setCallback runs, and each set replaces the previous callback.
 */
package com.lorvidor.lazymelon.push;

public class PushManager {

    private static PushManager instance = null;

    public static PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    public PushManager() {
    }

    private PushCallback callback;

    public PushCallback getCallback() {
        return callback;
    }

    public void setCallback(PushCallback callback) {
        this.callback = callback;
    }
}
