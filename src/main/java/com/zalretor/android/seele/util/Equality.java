/*
 * Two nulls are equal, null never equals a non-null, and otherwise a.equals(b) decides.
 */
package com.zalretor.android.seele.util;

public class Equality {

    public static boolean equalsNullSafe(Object a, Object b) {
        if (a == null) {
            return b == null;
        } else {
            return a.equals(b);
        }
    }
}
