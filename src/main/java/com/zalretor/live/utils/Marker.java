/*
 * Empty interface with no members; implementing it adds no methods or behavior.
 */
package com.zalretor.live.utils;

public interface Marker {
}
