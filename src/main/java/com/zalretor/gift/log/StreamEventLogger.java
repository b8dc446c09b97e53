package com.zalretor.gift.log;

/**
 * Callbacks for logging the gift layer: gift and count clicks, gift sending and the user's own gift
 * notices.
 */
public interface StreamEventLogger {

  void onGiftNumClicked(long giftNum);

  void onGiftLayerShown();

  void onGiftSent(long giftId, int giftCount, int credit);

  void onGiftEventFailed(long giftCount, String error);

  void onGiftSendResult(long giftId, int giftCount, int credit);

  void onOwnGiftNotice(long giftId, long giftCount);

  void onGiftCountSelected(long giftId, int giftCount);

  void onGiftClicked(long giftId);

  void onSourceClicked(String source);
}
