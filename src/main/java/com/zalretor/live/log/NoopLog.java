/*
 * Holds a logging method that accepts a message and does nothing with it.
 */
package com.zalretor.live.log;

public class NoopLog {

    public static void noop(String msg) {

    }
}
