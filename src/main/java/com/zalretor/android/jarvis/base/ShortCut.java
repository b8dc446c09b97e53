/*
 * Plain data holder carrying a single text content field.
 */
package com.zalretor.android.jarvis.base;

public class ShortCut {

    public String content;
}
