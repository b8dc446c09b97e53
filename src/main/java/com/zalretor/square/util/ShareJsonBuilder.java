/*
 * Builds the JSON payloads attached to share analytics events. Both builders fill source,
 * post_type, post_id and author_id from the feed item, and the three-argument form adds a style
 * field for the chosen share target. Any exception while filling is printed and swallowed, so
 * callers always get an object back. For example, a null item causes a NullPointerException on the
 * first bean access, which leaves only the source field set.
 */
package com.zalretor.square.util;

import com.zalretor.login.wechat.WXShareManager;
import com.zalretor.square.network.entity.ListBean;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareJsonBuilder {

    public static JSONObject buildShareParams(ListBean bean, String from) {
        JSONObject jsonObject = new JSONObject();
        try {
            fillShareParams(jsonObject, bean, from);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public static JSONObject buildShareParams(ListBean bean, String from, WXShareManager.ShareType shareType) {
        JSONObject jsonObject = new JSONObject();
        try {
            fillShareParams(jsonObject, bean, from);
            jsonObject.put("style", toShareStyle(shareType));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    private static void fillShareParams(JSONObject jsonObject, ListBean bean, String from) throws JSONException {
        jsonObject.put("source", from);
        // post_type is taken from the item's source value, not from its type.
        jsonObject.put("post_type", bean.getSource());
        jsonObject.put("post_id", bean.getId());
        jsonObject.put("author_id", bean.getUid());
    }

    private static String toShareStyle(WXShareManager.ShareType shareType) {
        // Only the chat session target maps to "wechat"; every other share type, including null,
        // is logged as "moment".
        if (shareType == WXShareManager.ShareType.SCENESESSION) {
            return "wechat";
        } else {
            return "moment";
        }
    }
}
