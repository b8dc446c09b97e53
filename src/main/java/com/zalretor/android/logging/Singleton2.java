package com.zalretor.android.logging;

/**
 * Lazy holder: create() runs once, on the first get().
 */
public abstract class Singleton2<T> {
    private T instance;

    protected abstract T create();

    public final T get() {
        synchronized (this) {
            if (instance == null) {
                instance = create();
            }
            return instance;
        }
    }
}
