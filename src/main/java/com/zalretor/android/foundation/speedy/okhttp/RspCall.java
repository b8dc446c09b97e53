package com.zalretor.android.foundation.speedy.okhttp;

/**
 * Callback of a Speedy request. The class given here is the type the payload is parsed to.
 */
public abstract class RspCall<T> {
    private final Class t;

    public RspCall(Class t) {
        this.t = t;
    }

    public Class getT() {
        return t;
    }

    public abstract void onReturn(T t);

    public abstract void onError(Throwable t);
}
