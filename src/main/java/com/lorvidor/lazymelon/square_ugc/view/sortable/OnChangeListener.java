/*
 * No-argument callback that the photo layout forwards its adapter observer's signal to.
 */
package com.lorvidor.lazymelon.square_ugc.view.sortable;

public interface OnChangeListener {
    void onDataChanged();
}
