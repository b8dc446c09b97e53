package com.zalretor.android.seele.util;

/**
 * Replaces null arguments passed for primitive `int` and `boolean` parameters with their default values, so that a
 * reflective call with an Object[] does not fail on them.
 */
public class PrimitiveDefaults {

    /**
     * Fills in place. Only int and boolean slots holding null change; e.g. (int, boolean) with
     * {null, null} becomes {0, false}.
     */
    public static void fillPrimitiveDefaults(Class<?>[] types, Object[] args) {
        for (int i = 0; i < types.length; i++) {
            if (types[i] == int.class && args[i] == null) {
                args[i] = 0;
            } else if (types[i] == boolean.class && args[i] == null) {
                args[i] = false;
            }
        }
    }
}
