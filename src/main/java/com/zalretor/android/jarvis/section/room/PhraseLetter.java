/*
 * Holds an array of an idiom's word entries and nothing else.
 */
package com.zalretor.android.jarvis.section.room;

import com.zalretor.android.lib.jarvis.api.IdiomBean;

public class PhraseLetter {

    IdiomBean.WordsBean[] words;
}
