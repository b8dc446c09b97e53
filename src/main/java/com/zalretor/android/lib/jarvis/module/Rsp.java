package com.zalretor.android.lib.jarvis.module;

/**
 * Base of the game library's server replies.
 */
public class Rsp {
}
