/*
 * Holds a map from long keys to integer counts, handed out unchanged by getCounts.
 */
package com.lorvidor.lazymelon.eventbus;

import java.util.HashMap;
import java.util.Map;

@Deprecated
public class CountMapEvent {

    public CountMapEvent(Map<Long, Integer> counts) {
        // Replaces the initial empty HashMap with the caller's map.
        this.counts = counts;
    }

    public Map<Long, Integer> getCounts() { return counts; }

    Map<Long, Integer> counts = new HashMap<>();
}
