package com.zalretor.android.logging;

/**
 * A lazily created, process-wide instance: create() runs once, on the first get().
 */
public abstract class Singleton2<T> {
    private volatile T instance;

    protected abstract T create();

    public final T get() {
        if (instance == null) {
            synchronized (this) {
                if (instance == null) {
                    instance = create();
                }
            }
        }
        return instance;
    }

    /**
     * Drops the instance, so the next get() creates a new one.
     */
    public final void destory() {
        synchronized (this) {
            instance = null;
        }
    }
}
