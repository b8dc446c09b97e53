package com.zalretor.android.log;

/**
 * Sink that drops every message, so call sites produce no output.
 */
public final class DebugLog {
	public static void log(Object msg) {
	}
}
