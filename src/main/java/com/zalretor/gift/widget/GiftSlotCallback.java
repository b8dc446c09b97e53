/*
 * Lets a gift slot report, by its index, that its display ended.
 */
package com.zalretor.gift.widget;

public interface GiftSlotCallback {
    public void onSlotChanged(int index);
}
