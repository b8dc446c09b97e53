/*
 * Holds one global, mutable on/off switch that starts as false.
 */
package com.zalretor.live.config;

public class LiveFlags {
    public static boolean enabled;
}
