package com.zalretor.android.jarvis.jsbridge;

/**
 * Callback for an asynchronous call: complete ends it, and setProgressData can send values before
 * that.
 */
public interface CompletionHandler<T> {

    /**
     * End handler
     */
    void complete();

    /**
     * Complete handler with return value
     *
     * @param retValue
     */
    void complete(T retValue);

    /**
     * Complete hanlder with return value whitout ending the handler
     * it's seldom useful unless you want to progress execution with logs
     */
    void setProgressData(T value);
}
