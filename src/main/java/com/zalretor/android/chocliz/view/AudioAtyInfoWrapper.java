package com.zalretor.android.chocliz.view;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * Keeps the voice-comment campaign's daily count (AudioAtyInfo) in the app's preferences.
 */
public class AudioAtyInfoWrapper {
    private static final String KEY = "audio_aty_info";
    private final SharedPreferences preferences;

    public AudioAtyInfoWrapper(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("chocliz_aty", Context.MODE_PRIVATE);
    }

    public AudioAtyInfo getAudioAtyInfo() {
        AudioAtyInfo info = new Gson().fromJson(preferences.getString(KEY, null), AudioAtyInfo.class);
        return info != null ? info : new AudioAtyInfo();
    }

    public void saveAudioAtyTime(AudioAtyInfo info) {
        preferences.edit().putString(KEY, new Gson().toJson(info)).apply();
    }
}
