/*
 * Interface holding a nested listener for a start signal and numbered steps.
 */
package com.lorvidor.dfn.sdk.a;

public interface StatusCallback {
    interface StatusListener {
        void onStart();

        void onStep(int step);
    }
}
