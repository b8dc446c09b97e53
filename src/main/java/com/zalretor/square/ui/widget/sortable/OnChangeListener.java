/*
 * Callback fired whenever the sortable photo grid's adapter data changes.
 */
package com.zalretor.square.ui.widget.sortable;

public interface OnChangeListener {

    void onChanged();
}
