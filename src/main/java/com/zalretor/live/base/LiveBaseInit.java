/*
 * Holds a static init hook whose body is empty.
 */
package com.zalretor.live.base;

public class LiveBaseInit {

    public static void init() {
    }

}
