/*
 * Records the post ids already seen in one shared list and answers whether an id is in it.
 */
package com.lorvidor.lazymelon.util;

import java.util.ArrayList;
import java.util.List;

public class SeenIdStore {

    private static SeenIdStore instance = new SeenIdStore();
    List<Long> ids;

    public SeenIdStore(){
        ids = new ArrayList<>();
    }

    public static SeenIdStore getInstance() {
        return instance;
    }

    /**
     * Linear scan over boxed Longs, so the cost grows with every id added.
     */
    public boolean contains(long id) {
        return ids.contains(id);
    }

    /**
     * A duplicate id is ignored, and ids stay in the order they were first added.
     */
    public void add(long id){
        if (!contains(id)) {
            ids.add(id);
        }
    }

}
