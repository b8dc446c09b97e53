/*
 * Builds a log event from a type and a JSON body filled by chained put calls, then hands it to
 * EventDispatcher from a UiThreadPool task.
 */
package com.zalretor.gift.log;

import com.lorvidor.lazymelon.commonlib.UiThreadPool;
import com.lorvidor.lazymelon.log.EventDispatcher;
import com.lorvidor.lazymelon.log.LogEvent;

import org.json.JSONException;
import org.json.JSONObject;

public class GiftLogEvent implements LogEvent {

  private String eventType;
  private JSONObject body;

  /**
   * The private constructor means instances come only from create().
   */
  private GiftLogEvent() {
    body = new JSONObject();
  }

  @Override
  public String getEventType() {
    return eventType;
  }

  /**
   * A JSONException is printed and swallowed, so the chain goes on and that key is just absent
   * from the body.
   */
  public GiftLogEvent put(String key, Object value) {
    try {
      body.put(key, value);
    } catch (JSONException e) {
      e.printStackTrace();
    }

    return this;
  }

  public GiftLogEvent setEventType(String eventType) {
    this.eventType = eventType;
    return this;
  }

  @Override
  public JSONObject getEventBody() {
    return body;
  }

  public static GiftLogEvent create() {
    return new GiftLogEvent();
  }

  public void send() {
    UiThreadPool.getInstance().execute(new Runnable() {
      @Override
      public void run() {
        EventDispatcher.getInstance().dispatch(GiftLogEvent.this);
      }
    });
  }
}
