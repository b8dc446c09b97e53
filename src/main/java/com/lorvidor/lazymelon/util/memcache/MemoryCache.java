/*
 * Process-wide cache that holds at most one entry: put clears the map before storing, so each put
 * replaces whatever was cached under any key.
 */
package com.lorvidor.lazymelon.util.memcache;

import java.util.HashMap;
import java.util.Map;

public class MemoryCache {

    private static final MemoryCache instance = new MemoryCache();

    public static MemoryCache getInstance() {
        return instance;
    }

    private MemoryCache() {

    }

    private Map<String, Object> entries = new HashMap<>();

    public void put(String url, Object data) {
        clear();
        entries.put(url, data);
    }

    public Object get(String id) {
        // Returns null for a missing key; a key stored with a null value also returns null.
        if (entries == null || !entries.containsKey(id))
            return null;
        return entries.get(id);
    }

    public Object remove(String id) {
        if (entries != null) {
            return entries.remove(id);
        } else {
            return null;
        }
    }

    private void clear() {
        if (entries != null)
            entries.clear();
    }
}
