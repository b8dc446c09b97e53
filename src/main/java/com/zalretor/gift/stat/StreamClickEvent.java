/*
 * Builds a stream click log event whose JSON body holds room_id, source, author_id and show_id,
 * set through chained setters. It then dispatches the event through EventDispatcher inside a
 * UiThreadPool task. Unlike GiftLogEvent's free put, each setter writes one fixed key.
 */
package com.zalretor.gift.stat;

import com.lorvidor.lazymelon.commonlib.UiThreadPool;
import com.lorvidor.lazymelon.log.EventDispatcher;
import com.lorvidor.lazymelon.log.LogEvent;

import org.json.JSONException;
import org.json.JSONObject;

public class StreamClickEvent implements LogEvent {

  private String eventType;
  private JSONObject body;

  private StreamClickEvent() {
    body = new JSONObject();
  }

  @Override
  public String getEventType() {
    return eventType;
  }

  /**
   * Each setter prints and swallows JSONException, so a failed put leaves its key out without
   * breaking the chain.
   */
  public StreamClickEvent setRoomId(long roomId) {
    try {
      body.put("room_id", roomId);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return this;
  }

  public StreamClickEvent setSource(String source) {
    try {
      body.put("source", source);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return this;
  }

  public StreamClickEvent setAuthorId(long authorId) {
    try {
      body.put("author_id", authorId);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return this;
  }

  public StreamClickEvent setShowId(long showId) {
    try {
      body.put("show_id", showId);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return this;
  }

  public StreamClickEvent setEventType(String eventType) {
    this.eventType = eventType;
    return this;
  }

  @Override
  public JSONObject getEventBody() {
    return body;
  }

  public static StreamClickEvent create() {
    return new StreamClickEvent();
  }

  /**
   * Dispatch is handed to UiThreadPool instead of being called directly, so the pool decides when
   * it runs.
   */
  public void send() {
    UiThreadPool.getInstance().execute(new Runnable() {
      @Override
      public void run() {
        EventDispatcher.getInstance().dispatch(StreamClickEvent.this);
      }
    });
  }
}
