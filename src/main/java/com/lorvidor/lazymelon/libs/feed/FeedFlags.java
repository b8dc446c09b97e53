/*
 * Holds one global static switch, false until code sets it.
 */
package com.lorvidor.lazymelon.libs.feed;

public class FeedFlags {
    public static boolean enabledFlag = false;
}
