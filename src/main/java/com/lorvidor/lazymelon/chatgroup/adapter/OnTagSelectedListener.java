package com.lorvidor.lazymelon.chatgroup.adapter;

/** Told when the tags picked in a tag row change. */
public interface OnTagSelectedListener {
    void onSelectedChanged();
}
