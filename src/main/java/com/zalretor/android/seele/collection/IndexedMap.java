package com.zalretor.android.seele.collection;

import android.support.v4.util.ArrayMap;

/**
 * A map whose entries can also be walked by index (keyAt, valueAt).
 */
public class IndexedMap<K, V> extends ArrayMap<K, V> {

    public IndexedMap() {
    }

    public IndexedMap(int capacity) {
        super(capacity);
    }
}
