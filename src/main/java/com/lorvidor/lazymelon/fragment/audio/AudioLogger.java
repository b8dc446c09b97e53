/*
 * Sends audio-component analytics events through EventLogger, each tagged with the current
 * activity name. Every log method returns without sending anything until setActivityName has
 * stored a non-empty value, so callers must set it first. Each event body is a JSON object holding
 * the single key activity_name.
 */
package com.lorvidor.lazymelon.fragment.audio;

import android.text.TextUtils;

import com.lorvidor.lazymelon.log.CustomEvent;
import com.lorvidor.lazymelon.util.EventLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 语音组件埋点日志
 */
public class AudioLogger {
    /**
     * Set only through setActivityName; a null or empty value suppresses every event.
     */
    String activityName;

    public void logShow() { // 显示语音按钮
        if (TextUtils.isEmpty(activityName)) {
            return;
        }
        EventLogger.getInstance().logEvent(new CustomEvent("component_show_audio", buildActivityJson()));
    }

    public void logEnter() { // 进入页面录制
        if (TextUtils.isEmpty(activityName)) {
            return;
        }
        EventLogger.getInstance().logEvent(new CustomEvent("component_enter_audio", buildActivityJson()));
    }

    public void logPost(boolean canSave) { // 发语音
        if (TextUtils.isEmpty(activityName)) {
            return;
        }
        JSONObject jsonObject = buildActivityJson();
        EventLogger.getInstance().logEvent(new CustomEvent("component_post_audio", jsonObject));
    }

    public void logCancel() { // 取消发送
        if (TextUtils.isEmpty(activityName)) {
            return;
        }
        EventLogger.getInstance().logEvent(new CustomEvent("component_audio_cancel", buildActivityJson()));
    }

    public void logShort() { // 时长太短
        if (TextUtils.isEmpty(activityName)) {
            return;
        }
        EventLogger.getInstance().logEvent(new CustomEvent("component_audio_short", buildActivityJson()));
    }

    public void logSuccess() { // success
        if (TextUtils.isEmpty(activityName)) {
            return;
        }
        JSONObject jsonObject = buildActivityJson();
        EventLogger.getInstance().logEvent(new CustomEvent("component_audio_success", jsonObject));
    }

    public void logFail() { // fail
        if (TextUtils.isEmpty(activityName)) {
            return;
        }
        EventLogger.getInstance().logEvent(new CustomEvent("component_audio_fail", buildActivityJson()));
    }

    /**
     * If put throws JSONException, the exception is printed and the object is returned without the
     * key. Callers reach this only after the emptiness check, so the value put is never null.
     */
    private JSONObject buildActivityJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("activity_name", activityName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Stores the string as given, with no validation; whatever is passed becomes the activity_name
     * of later events.
     */
    public void setActivityName(String url) {
        activityName = url;
    }
}
