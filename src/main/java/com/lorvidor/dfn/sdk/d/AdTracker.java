/*
 * Builds a parameter map for an ad event and passes it to LogReporter.reportEvent with the action
 * name and a page: "feed", "splash", or one chosen by the caller. A zero duration is left out in
 * every variant.
 */
package com.lorvidor.dfn.sdk.d;

import com.lorvidor.dfn.sdk.bean.AdInfo;
import com.lorvidor.lazymelon.log.LogReporter;

import java.util.HashMap;
import java.util.Map;

public class AdTracker {

    public static void trackFeedEvent(String act, String style, AdInfo adInfo) {
        // Delegates with duration 0, so no duration key is sent.
        trackFeedEvent(act, style, 0, adInfo);
    }

    public static void trackFeedEvent(String act, String style, long duration, AdInfo adInfo) {
        // style is always put, even when empty or null; req_id and mat_id are added only for a
        // non-null adInfo.
        Map<String, Object> params = new HashMap<>();
        params.put("from", "video");
        if (adInfo != null) {
            params.put("req_id", adInfo.getReqId());
            params.put("mat_id", adInfo.getMatId());
        }
        params.put("style", style);

        if (duration != 0) {
            params.put("duration", duration);
        }
        LogReporter.getInstance().reportEvent(act, "feed", params);
    }

    public static void trackSplashEvent(String act, String style, String req_id, long mat_id, long duration, String pack_name) {
        // style and pack_name are skipped only when they are empty strings; a null value is still
        // put into the map.
        Map<String, Object> params = new HashMap<>();
        params.put("from", "pic");
        if (!"".equals(style)) {
            params.put("style", style);
        }
        params.put("req_id", req_id);
        params.put("mat_id", mat_id);
        if (duration != 0) {
            params.put("duration", duration);
        }
        if (!"".equals(pack_name)) {
            params.put("pack_name", pack_name);
        }
        LogReporter.getInstance().reportEvent(act, "splash", params);
    }

    public static void trackEvent(String act, String page, String from, String style, String req_id, long mat_id, long duration, String pack_name) {
        Map<String, Object> params = new HashMap<>();
        params.put("from", from);
        if (style != "") {
            params.put("style", style);
        }
        params.put("req_id", req_id);
        params.put("mat_id", mat_id);
        if (duration != 0) {
            params.put("duration", duration);
        }
        if (pack_name != "") {
            params.put("pack_name", pack_name);
        }
        LogReporter.getInstance().reportEvent(act, page, params);
    }

}
