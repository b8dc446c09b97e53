/*
 * Reads and writes player settings in the app's default SharedPreferences, resolving each key from
 * a string resource on every call so no value is cached. Boolean settings default to false and
 * string settings to an empty string. MediaPlayerController reads these values when it builds and
 * configures a player.
 */
package com.lorvidor.uhplayer;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zalretor.android.jarvis.R;

public class PlayerPreferences {
    /**
     * Compared against getPlayerType in MediaPlayerController.createPlayer, where any value other
     * than 1 selects the Ijk player.
     */
    public static final int PV_PLAYER__IjkMediaPlayer = 0;
    public static final int PV_PLAYER__Android_Mediaplayer = 1;

    private Context context;
    private SharedPreferences preferences;

    public PlayerPreferences(Context context) {
        // Only the application context is kept, so this object does not hold on to the context
        // passed in, for example an activity.
        this.context = context.getApplicationContext();
        preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
    }

    public boolean isBackgroundPlayEnabled() {
        String pkey = context.getString(R.string.pref_key_enable_background_play);
        return preferences.getBoolean(pkey, false);
    }

    /**
     * The type is stored as a string. "1" gives 1, while an empty or non-numeric value throws
     * NumberFormatException and becomes 0.
     */
    public int getPlayerType() {
        String pkey = context.getString(R.string.pref_key_player);
        String pvalue = preferences.getString(pkey, "");
        int type = 0;
        try {
            type = Integer.valueOf(pvalue);
        } catch (NumberFormatException e) {
            type = 0;
        }
        return type;
    }

    public void setUsingMediaCodec(boolean newValue) {
        String pkey = context.getString(R.string.pref_key_using_media_codec);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putBoolean(pkey, newValue);
        // commit writes to storage synchronously and blocks the calling thread. Its success result
        // is ignored.
        edit.commit();
    }

    public boolean isUsingMediaCodec() {
        String pkey = context.getString(R.string.pref_key_using_media_codec);
        return preferences.getBoolean(pkey, false);
    }

    public void setEnableH265(boolean newValue) {
        String pkey = context.getString(R.string.pref_key_enable_h265);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putBoolean(pkey, newValue);
        edit.commit();
    }

    public boolean isEnableH265() {
        String pkey = context.getString(R.string.pref_key_enable_h265);
        return preferences.getBoolean(pkey, false);
    }


    public boolean isUsingMediaCodecAutoRotate() {
        String pkey = context.getString(R.string.pref_key_using_media_codec_auto_rotate);
        return preferences.getBoolean(pkey, false);
    }

    public boolean isMediaCodecHandleResolutionChange() {
        String pkey = context.getString(R.string.pref_key_media_codec_handle_resolution_change);
        return preferences.getBoolean(pkey, false);
    }

    public boolean isUsingOpenSlEs() {
        String pkey = context.getString(R.string.pref_key_using_opensl_es);
        return preferences.getBoolean(pkey, false);
    }

    /**
     * An empty result makes MediaPlayerController fall back to the RV32 overlay format.
     */
    public String getPixelFormat() {
        String pkey = context.getString(R.string.pref_key_pixel_format);
        return preferences.getString(pkey, "");
    }

    public boolean isNoViewEnabled() {
        String pkey = context.getString(R.string.pref_key_enable_no_view);
        return preferences.getBoolean(pkey, false);
    }

    public boolean isSurfaceViewEnabled() {
        String pkey = context.getString(R.string.pref_key_enable_surface_view);
        return preferences.getBoolean(pkey, false);
    }

    public boolean isTextureViewEnabled() {
        String pkey = context.getString(R.string.pref_key_enable_texture_view);
        return preferences.getBoolean(pkey, false);
    }

    public boolean isDetachedSurfaceTextureEnabled() {
        String pkey = context.getString(R.string.pref_key_enable_detached_surface_texture);
        return preferences.getBoolean(pkey, false);
    }

    /**
     * Only has an effect on API 23+ and for uris with an empty or "file" scheme.
     */
    public boolean isMediaDataSourceEnabled() {
        String pkey = context.getString(R.string.pref_key_using_mediadatasource);
        return preferences.getBoolean(pkey, false);
    }
}
