/*
 * Reports a failed gift effect as a GiftLogEvent carrying the gift id, error message and URL.
 */
package com.zalretor.gift.log;

public class GiftEffectLog {
  public static final void reportEffectFailed(long giftId, String errorMsg, String url) {
    GiftLogEvent.create()
        .setEventType("stream_gift_effect_failed")
        .put("gift_id", giftId)
        .put("reason", errorMsg)
        .put("url", url)
        .send();
  }
}
