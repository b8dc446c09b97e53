/*
 * Supplies an integer id for an item.
 */
package com.zalretor.gift;

public interface ItemIdProvider {
    int getId();
}
