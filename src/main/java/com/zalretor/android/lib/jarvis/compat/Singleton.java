package com.zalretor.android.lib.jarvis.compat;

/**
 * Lazily created, process-wide instance. destory() drops it, so the next get() creates a new one.
 */
public abstract class Singleton<T> {
    private T instance;

    protected abstract T create();

    public final synchronized T get() {
        if (instance == null) {
            instance = create();
        }
        return instance;
    }

    public final synchronized void destory() {
        instance = null;
    }
}
