package com.zalretor.android.chocliz.view;

/**
 * How many times the voice-comment campaign was shown on the day currentTime (yyyy-MM-dd).
 */
public class AudioAtyInfo {
    public int atyCount;
    public String currentTime;
}
