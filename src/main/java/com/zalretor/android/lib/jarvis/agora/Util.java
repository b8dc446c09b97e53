/*
 * Boxes a long as a Long, throwing ArithmeticException if boxing changed the value.
 */
package com.zalretor.android.lib.jarvis.agora;

class Util {
    public static Long toIntExact(long value) {
        if (Long.valueOf(value).longValue() != value) {
            throw new ArithmeticException("integer overflow");
        }
        return Long.valueOf(value);
    }
}
