package com.zalretor.android.seele.service.ams;

import com.zalretor.android.seele.collection.IndexedMap;
import com.zalretor.android.seele.collection.ProcessList;

/**
 * Process records keyed by process name, then by uid.
 */
public class ProcessIndex<T> {
    private final IndexedMap<String, ProcessList<T>> map = new IndexedMap<>();

    public T get(String name, int uid) {
        ProcessList<T> list = map.get(name);
        return list != null ? list.find(uid) : null;
    }

    public void put(String name, int uid, T record) {
        ProcessList<T> list = map.get(name);
        if (list == null) {
            list = new ProcessList<>();
            map.put(name, list);
        }
        list.put(uid, record);
    }

    public void remove(String name, int uid) {
        ProcessList<T> list = map.get(name);
        if (list != null) {
            list.removeByPid(uid);
            if (list.size() == 0) {
                map.remove(name);
            }
        }
    }

    public IndexedMap<String, ProcessList<T>> getMap() {
        return map;
    }
}
