package com.zalretor.android.seele.util;

/**
 * Finds parameter slots by type in a reflected method's parameter list.
 */
public final class ParamTypeFinder {

    private ParamTypeFinder() {
    }

    /**
     * Index of the first parameter of exactly that type, or -1.
     */
    public static int indexOf(Class<?>[] types, Class<?> type) {
        return indexOfNth(types, type, 1);
    }

    /**
     * Index of the n-th (from 1) parameter of exactly that type, or -1.
     */
    public static int indexOfNth(Class<?>[] types, Class<?> type, int n) {
        for (int i = 0; i < types.length; i++) {
            if (types[i] == type && --n == 0) {
                return i;
            }
        }
        return -1;
    }
}
