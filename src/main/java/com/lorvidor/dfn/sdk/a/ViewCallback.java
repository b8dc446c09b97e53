/*
 * Interface whose nested listener receives an attached view along with a ViewCallback.
 */
package com.lorvidor.dfn.sdk.a;

import android.view.View;

public interface ViewCallback {
    interface ViewListener {
        void onAttached(View adView, ViewCallback viewCallback);
    }
}
