package com.zalretor.gift.log;

/**
 * Callbacks for logging room entry and exit, the gift layer, gift sending and author card clicks.
 */
public interface StreamEventLogger {

  void onRoomEntered(long roomId);

  void onGiftLayerShown();

  void onGiftSent(long giftId, int giftCount, int credit);

  void onGiftEventFailed(long giftId, String error);

  void onGiftSendResult(long giftId, int giftCount, int credit);

  void onAuthorCardClicked(long authorId, long showId);

  void onGiftCountSelected(long giftId, int giftCount);

  void onRoomLeft(long roomId);

  void onSourceClicked(String source);
}
