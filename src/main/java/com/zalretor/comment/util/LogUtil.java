/*
 * Builds analytics events and passes each one to LogSender.getInstance().send. The author-page
 * overloads build a VideoLogEvent of type "author_page" with the author id and online status, and
 * can add a position or fields copied from a VideoData. The generic overloads take any event type,
 * source and extras map, and the JSON overload wraps a web-page log as an H5BaseLog. The
 * AUTHOR_STATE_SOURCE_ constants are the source tags callers pass in.
 */
package com.zalretor.comment.util;

import android.content.Context;
import android.text.TextUtils;

import com.lorvidor.lazymelon.log.VideoLogEvent;
import com.zalretor.android.lib.core.base.param.feed.VideoData;
import com.zalretor.comment.bean.log.H5BaseLog;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LogUtil {

    public static final String AUTHOR_STATE_SOURCE_COMLAYER = "com_layer";
    public static final String AUTHOR_STATE_SOURCE_AUDIO = "audio";
    public static final String AUTHOR_STATE_SOURCE_FEED = "feed";
    public static final String AUTHOR_STATE_SOURCE_BARPAGE = "Barpage";
    public static final String AUTHOR_STATE_SOURCE_VIDEOPAGE = "VideoPage";
    public static final String AUTHOR_STATE_SOURCE_NOTE = "note";
    public static final String AUTHOR_STATE_SOURCE_VOTE = "vote";
    public static final String AUTHOR_STATE_SOURCE_NOTE_COM = "note_com";
    public static final String AUTHOR_STATE_SOURCE_VOTE_COM = "vote_com";

    public static final String AUTHOR_STATE_SOURCE_COMMENT_NOTICE = "comment_notice"; //评论通知
    public static final String AUTHOR_STATE_SOURCE_LIKE_NOTICE = "like_notice"; //点赞通知

    public static final String AUTHOR_STATE_SOURCE_FANS_LIST = "fans_list"; //粉丝列表
    public static final String AUTHOR_STATE_SOURCE_FOLLOW_LIST = "follow_list"; //关注列表

    /**
     * Lazily created single instance handed out by getInstance; the private constructor leaves no
     * other way to create one.
     */
    private static LogUtil instance;

    private LogUtil() {

    }

    /**
     * The unlocked null test skips locking once the instance exists. The second test, inside the
     * lock on the LogSender class, stops two threads that both saw null from each creating an
     * instance.
     */
    public static LogUtil getInstance() {
        if (instance == null) {
            synchronized (LogSender.class) {
                if (instance == null) {
                    instance = new LogUtil();
                }
            }
        }
        return instance;
    }

    //用户状态通知
    public void sendAuthorStateLog(Context context, String source, long authorId, int status) {
        VideoLogEvent event = new VideoLogEvent.Builder()
                .eventType("author_page")
                .extra("author_id", authorId)
                .extra("online", status)
                .source(source)
                .build();
        LogSender.getInstance().send(event);
    }

    /**
     * Same event as the overload above, with position added as the category_id extra.
     */
    public void sendAuthorStateLog(Context context, String source, int position, long authorId, int status) {
        VideoLogEvent event = new VideoLogEvent.Builder()
                .eventType("author_page")
                .extra("category_id", position)
                .extra("author_id", authorId)
                .extra("online", status)
                .source(source)
                .build();
        LogSender.getInstance().send(event);
    }

    /**
     * videoData must be non-null because its getters are read directly. The source value is
     * written both as a "source" extra and through the builder's source field.
     */
    public void sendAuthorStateLog(Context context, String source, VideoData videoData, long authorId, int status) {
        VideoLogEvent event = new VideoLogEvent.Builder()
                .eventType("author_page")
                .extra("author_id", authorId)
                .extra("vid", videoData.getVid())
                .extra("source", source)
                .extra("category_id", videoData.getCategoryId())
                .extra("cid", videoData.getCid())
                .extra("impression_id", videoData.getImpressionId())
                .extra("author_id", authorId)
                .extra("extra", videoData.getExtra())
                .extra("online", status)
                .source(source)
                .build();
        LogSender.getInstance().send(event);

    }

    /**
     * Shortcut for the four-argument form with extras set to null.
     */
    public void sendLog(Context context, String eventType, String source) {
        sendLog(context, eventType, source, null);
    }

    public void sendLog(Context context, String eventType, String source, Map<String, Object> extras) {
        VideoLogEvent event = new VideoLogEvent.Builder()
                .eventType(eventType)
                .extras(extras)
                .source(source)
                .build();
        LogSender.getInstance().send(event);
    }

    /**
     * Expects a JSON object holding a string "event" and an object "body", for example
     * {"event":"click","body":{"id":1}}, which sends H5BaseLog("click", {"id":1}). Null or empty
     * input is ignored. Malformed JSON or a missing key throws JSONException, which is printed,
     * and nothing is sent.
     */
    public void sendLog(Context context, String logJson) {
        if (!TextUtils.isEmpty(logJson)) {
            try {
                JSONObject jsonobject = new JSONObject(logJson);
                String event = jsonobject.getString("event");
                JSONObject body = jsonobject.getJSONObject("body");
                LogSender.getInstance().send(new H5BaseLog(event, body));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
