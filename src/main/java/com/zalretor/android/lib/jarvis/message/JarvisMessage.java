/*
 * Marker interface with no members, so implementations have no methods to provide.
 */
package com.zalretor.android.lib.jarvis.message;

public interface JarvisMessage {
}
