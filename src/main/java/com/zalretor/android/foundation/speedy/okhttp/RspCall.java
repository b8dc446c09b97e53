package com.zalretor.android.foundation.speedy.okhttp;

/**
 * Callback of a Speedy request. The class given here is the type the payload is parsed to.
 */
public abstract class RspCall<T> {
    private final Class dataType;

    public RspCall(Class dataType) {
        this.dataType = dataType;
    }

    public Class getDataType() {
        return dataType;
    }

    public abstract void onReturn(T t);

    public abstract void onError(Throwable t);
}
