/*
 * Turns gift-panel callbacks into live analytics events: one GiftLog holds the stream, room and
 * author ids plus an impression id, and each method except onOwnGiftNotice builds and reports one
 * event stamped with them. Two methods share the sent-success event type and differ by source and
 * by how the price is computed.
 */
package com.zalretor.live.log;

import com.zalretor.gift.log.StreamEventLogger;
import com.zalretor.live.log.base.LiveLogEvent;

public class GiftLog implements StreamEventLogger {

    private long roomId;
    private long streamId;
    private long authorId;
    private long sourceId;

    /**
     * vid is kept as sourceId and is sent only as the stream impression id of the two sent-success
     * events.
     */
    public GiftLog(long streamId, long roomId, long authorId, long vid) {
        this.roomId = roomId;
        this.streamId = streamId;
        this.authorId = authorId;
        this.sourceId = vid;
    }


    @Override
    public void onGiftLayerShown() {
        LiveLogEvent.create().setEventType("stream_gift_send_clk").setShowId(streamId).setRoomId(roomId).setAuthorId(authorId).report();
    }

    @Override
    public void onGiftNumClicked(long giftNum) {
        LiveLogEvent.create().setEventType("stream_gift_num_clk").setRoomId(roomId).setAuthorId(authorId).setShowId(streamId)
                .put("item_num", giftNum)
                .report();
    }

    @Override
    public void onGiftEventFailed(long giftCount, String reason) {
        // The gift count is sent under the amount key, next to the reason text.
        LiveLogEvent.create().setEventType("stream_send_gift_failed").setFrom("video_stream").setShowId(streamId).setRoomId(roomId).setAuthorId(authorId)
                .put("amount", giftCount)
                .put("reason", reason)
                .report();
    }

    @Override
    public void onSourceClicked(String source) {
        LiveLogEvent.create().setEventType("stream_credit_page_show").setSource(source).setRoomId(roomId).setAuthorId(authorId).setShowId(streamId).report();
    }


    @Override
    public void onGiftClicked(long giftId) {
        LiveLogEvent.create().setEventType("stream_gift_item_clk").setRoomId(roomId).setShowId(streamId).setAuthorId(authorId)
                .put("item_id", giftId)
                .report();
    }

    @Override
    public void onGiftSendResult(long id, int count, int price) {
        // Price here is the per-item price times the count, so price 5 and count 3 report 15,
        // under the gift_icon source.
        LiveLogEvent.create().setEventType("stream_gift_sent_success").setSource("gift_icon").setRoomId(roomId).setAuthorId(authorId).setShowId(streamId).setStreamImpressionId(sourceId)
                .put("item_id", id).put("item_num", count).put("price", price * count)
                .report();
    }


    /**
     * Left empty, so notices about the user's own gifts produce no event.
     */
    @Override
    public void onOwnGiftNotice(long giftId, long giftCount) {

    }

    @Override
    public void onGiftSent(long id, int count, int price) {
        // Same event type as onGiftSendResult, but the price is reported as passed, without
        // multiplying by count, and the source is flower.
        LiveLogEvent.create().setEventType("stream_gift_sent_success").setFrom("video_stream").setSource("flower").setRoomId(roomId).setAuthorId(authorId).setShowId(streamId).setStreamImpressionId(sourceId)
                .put("item_id", id).put("item_num", count).put("price", price)
                .report();
    }


    @Override
    public void onGiftCountSelected(long id, int count) {
        // Reports a combo selection with the chosen item id and count under the gift_icon source.
        LiveLogEvent.create().setEventType("stream_gift_contin_combo").setSource("gift_icon").setRoomId(roomId).setShowId(streamId).setAuthorId(authorId)
                .put("item_id", id)
                .put("item_num", count)
                .report();
    }
}
