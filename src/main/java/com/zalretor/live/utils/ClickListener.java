/*
 * Callback interface with a single no-argument click method and no result.
 */
package com.zalretor.live.utils;

public interface ClickListener {
    void click();
}
