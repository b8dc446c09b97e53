package com.zalretor.android.lib.jarvis.api;

import java.util.List;

/**
 * One idiom of the chain: its characters, each with its pinyin, and its explanation.
 */
public class IdiomBean {
    private String text;
    private String explain;
    private List<WordsBean> words;

    public String getText() {
        return text;
    }

    public String getExplain() {
        return explain;
    }

    public List<WordsBean> getWords() {
        return words;
    }

    public static class WordsBean {
        private String text;
        private String pinyin;
        private String pinyin_tone;
        /** A character the player must guess is hidden on the board. */
        private boolean hide;

        public String getText() {
            return text;
        }

        public String getPinyin() {
            return pinyin;
        }

        public String getPinyin_tone() {
            return pinyin_tone;
        }

        public boolean isHide() {
            return hide;
        }
    }
}
