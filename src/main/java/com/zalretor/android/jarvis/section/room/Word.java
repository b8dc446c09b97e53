/*
 * A plain holder of two package-private strings, letter and pinyin, with no behavior.
 */
package com.zalretor.android.jarvis.section.room;

public class Word {
    String letter;
    String pinyin;
}
