/*
 * Maps an adapter position to the unique key string of its item.
 */
package com.zalretor.square.ui.adapter;

public interface UniqueKeyProvider {

    String getUniqueKey(int position);

}
