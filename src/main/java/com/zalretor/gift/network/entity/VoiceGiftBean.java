package com.zalretor.gift.network.entity;

import com.zalretor.android.jarvis.R;

/**
 * A paid voice message played as a gift effect: the sender's name and avatar are drawn into the
 * animation, then the voice is played.
 */
public class VoiceGiftBean extends GiftBean {

    private Voice voice;
    private int level;
    private String unMsgId;
    private int defaultHeadSource = R.drawable.gift_default_avatar_unlogineds;

    public Voice getVoice() {
        return voice;
    }

    public void setVoice(Voice voice) {
        this.voice = voice;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getUnMsgId() {
        return unMsgId;
    }

    public void setUnMsgId(String unMsgId) {
        this.unMsgId = unMsgId;
    }

    public int getDefaultHeadSource() {
        return defaultHeadSource;
    }

    public void setDefaultHeadSource(int defaultHeadSource) {
        this.defaultHeadSource = defaultHeadSource;
    }

    public static class Voice {
        private String url;
        private int duration;
        private String md5;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public int getDuration() {
            return duration;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }

        public String getMd5() {
            return md5;
        }

        public void setMd5(String md5) {
            this.md5 = md5;
        }
    }
}
