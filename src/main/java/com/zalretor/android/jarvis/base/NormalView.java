/*
 * View side of the pairing: receives the NormalPresenter that drives it.
 */
package com.zalretor.android.jarvis.base;

public interface NormalView<T extends NormalPresenter> {
    void setPresenter(T presenter);
}
