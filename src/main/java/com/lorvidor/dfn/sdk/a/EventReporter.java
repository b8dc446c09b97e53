/*
 * Declares eight report methods taking event numbers, codes, durations, messages or tracking
 * strings, keyed by request or unique ids.
 */
package com.lorvidor.dfn.sdk.a;

public interface EventReporter {
    void report(int event, String uniqueId);

    void reportWithCode(String reqId, String requestId, int code);

    void reportAd(String reqId);

    void reportDuration(String reqId, long duration);

    void reportWithExtra(int event, String uniqueId, String adUnitId);

    void reportError(int error, String msg);

    void reportFailure(String tracking);

    void reportSkip(String tracking);
}
