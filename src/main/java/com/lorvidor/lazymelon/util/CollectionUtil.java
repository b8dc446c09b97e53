/*
 * Null-tolerant collection helpers: a null collection counts as empty and as size 0, so callers
 * need no separate null check.
 */
package com.lorvidor.lazymelon.util;

import java.util.Collection;

public class CollectionUtil {
    public static boolean isCollectionEmpty(Collection collection) {
        return collection == null || collection.isEmpty();
    }

    public static int getCollectionSize(Collection collection) {
        if (collection == null) {
            return 0;
        }
        return collection.size();
    }
}
