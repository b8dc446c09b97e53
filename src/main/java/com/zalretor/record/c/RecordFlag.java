/*
 * Holds one mutable enabled flag set at construction.
 */
package com.zalretor.record.c;

public class RecordFlag {

    public boolean enabled;

    public RecordFlag(boolean enabled) {
        this.enabled = enabled;
    }
}
