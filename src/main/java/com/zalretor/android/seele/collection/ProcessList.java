package com.zalretor.android.seele.collection;

import android.util.SparseArray;

/**
 * Process records keyed by pid, also walkable by index.
 */
public class ProcessList<T> {
    private final SparseArray<T> records = new SparseArray<>();

    public int size() {
        return records.size();
    }

    /** The record at an index, 0 to size() - 1. */
    public T get(int index) {
        return records.valueAt(index);
    }

    public void put(int pid, T record) {
        records.put(pid, record);
    }

    public T find(int pid) {
        return records.get(pid);
    }

    public void removeByPid(int pid) {
        records.remove(pid);
    }
}
