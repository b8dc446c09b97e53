/*
 * Holds the page, post id, post type and push id of the video being played as shared static state,
 * and adds them to JSON request parameters. setSource must run before addParams or
 * addSinglePageParams, which read the same fields. Both add methods write nothing unless the
 * package is the Jarvis one. getPlaySource picks the play source from the package once and then
 * caches it.
 */
package com.lorvidor.lazymelon.util;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PlaySourceTracker {

    public static String from;
    public static long postId;
    public static int postType;
    public static String pushId;

    private static EMConstant.VideoPlaySource playSource;

    //from		String	该视频的播放页面
    //post_id	Long	该视频的id
    //post_type	int	该视频的type
    public static void setSource(String pageFrom, long pid, int type) {
        // This overload resets pushId to null, so a push id from an earlier video is not carried
        // over.
        setSource(pageFrom,pid,type,null);
    }

    public static void setSource(String pageFrom, long pid, int type ,String pushId) {
        from = pageFrom;
        postId = pid;
        postType = type;
        PlaySourceTracker.pushId = pushId;
    }

    /**
     * Values are skipped when a string is empty or a number is zero or negative, so unset fields
     * never reach the JSON.
     */
    public static void addParams(JSONObject json) throws JSONException {
        if (PackageChecker.isJarvis()) {
            if (!TextUtils.isEmpty(from)) {
                json.put("from", from);
            }

            if (postId > 0) {
                json.put("post_id", postId);
            }

            if (postType > 0) {
                json.put("post_type", postType);
            }

            if (!TextUtils.isEmpty(pushId)) {
                json.put("push_id",pushId);
            }
        }
    }

    //Name	Type	Description
    //from	String	single_page
    //post_id	Long	该视频的id
    //post_type	int	该视频的type
    public static void addSinglePageParams(JSONObject json, String fromPage) throws JSONException {
        // Always writes "single_page" as from, whatever the last setSource call stored.
        if (PackageChecker.isJarvis()) {
            json.put("from", "single_page");

            if (postId > 0) {
                json.put("post_id", postId);
            }

            if (postType > 0) {
                json.put("post_type", postType);
            }
            if (!TextUtils.isEmpty(pushId)) {
                json.put("push_id",pushId);
            }
        }
    }

    public static EMConstant.VideoPlaySource getPlaySource() {

        // The result is cached on the first call, so PackageChecker.setPackageName must run before
        // then, or Default is kept for the rest of the process.
        if (playSource == null) {
            if (PackageChecker.isJarvis()) {
                playSource = EMConstant.VideoPlaySource.main;
            } else {
                playSource = EMConstant.VideoPlaySource.Default;
            }
        }

        return playSource;
    }
}
