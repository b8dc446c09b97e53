/*
 * Singleton entry point that turns a call's event type, source and extras into a LogEvent and
 * passes it straight to EventDispatcher's onEvent. Most methods build a VideoLogEvent through its
 * Builder, which supplies no video item, so any video fields must arrive as extras.
 * reportJsonEvent instead parses a JSON string into a CustomEvent. Nothing is queued or kept here;
 * each call dispatches at once.
 */
package com.lorvidor.lazymelon.log;

import android.content.Context;
import android.text.TextUtils;

import com.zalretor.android.lib.core.base.param.feed.VideoData;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LogReporter {

  private static LogReporter instance;

  private LogReporter() {

  }

  /**
   * The instance is created lazily, with a check both before and after taking the lock, so only
   * the first callers contend for it.
   */
  public static LogReporter getInstance() {
    if (instance == null) {
      synchronized (EventDispatcher.class) {
        if (instance == null) {
          instance = new LogReporter();
        }
      }
    }
    return instance;
  }

  /**
   * The values go in as extras, which VideoLogEvent writes after its standard keys. An extra with
   * the same name as a standard key therefore replaces it.
   */
  public void reportAuthorPage(Context context, String source, int categoryId, long authorId,int online) {
    LogEvent logEvent = new VideoLogEvent.Builder().eventType("author_page")
        .extra("category_id", categoryId)
        .extra("author_id",authorId)
        .extra("online",online)
        .source(source)
        .build();

    EventDispatcher.getInstance().onEvent(logEvent);
  }

  public void reportAuthorPageVideo(Context context, String source, VideoData feedItem,long authorId,int online) {
    // A null item sends nothing at all.
    if (feedItem == null) {
      return;
    }

    // Builder.build passes no feed item, so the video's id, category, cid, impression id and extra
    // are copied in by hand as extras.
    LogEvent logEvent = new VideoLogEvent.Builder().eventType("author_page")
        .extra("author_id",authorId)
        .extra("vid", feedItem.getVid())
        .extra("source", source)
        .extra("category_id", feedItem.getCategoryId())
        .extra("cid", feedItem.getCid())
        .extra("impression_id", feedItem.getImpressionId())
        .extra("author_id",authorId)
        .extra("extra",feedItem.getExtra())
        .extra("online", online)
        .source(source)
        .build();

    EventDispatcher.getInstance().onEvent(logEvent);
  }

  public void reportEvent(Context context, String eventType, String source) {
    // The shorter overloads all end in the four-argument form, with null for any missing context
    // or extras.
    reportEvent(context, eventType, source, null);
  }

  public void reportEvent(String eventType, String source, Map<String, Object> extra) {
    reportEvent(null, eventType, source, extra);
  }

  public void reportEvent(String eventType, String source) {
    reportEvent(null, eventType, source);
  }


  public void reportEvent(Context context, String eventType, String source, Map<String, Object> extra) {
    // A null or empty extras map is skipped by Builder.extras, so the body then holds only source
    // and the always-written keys.
    LogEvent logEvent = new VideoLogEvent.Builder()
        .eventType(eventType)
        .extras(extra)
        .source(source)
        .build();

    EventDispatcher.getInstance().onEvent(logEvent);
  }

  /**
   * 自定义事件接入接口
   * @param eventJson 包含 event 与 body 字段的 JSON
   */
  public void reportJsonEvent(Context context, String eventJson) {
    // Null or empty input sends nothing.
    if (!TextUtils.isEmpty(eventJson)) {
      try {
        JSONObject jsonObject = new JSONObject(eventJson);
        // For example, {"event":"x","body":{"k":1}} becomes a CustomEvent of type x with body
        // {"k":1}. A missing key, a non-object body or malformed JSON throws JSONException, which
        // is printed, and nothing is sent.
        String eventType = jsonObject.getString("event");
        JSONObject eventBody = jsonObject.getJSONObject("body");

        EventDispatcher.getInstance().onEvent(new CustomEvent(eventType, eventBody));
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
  }
}
