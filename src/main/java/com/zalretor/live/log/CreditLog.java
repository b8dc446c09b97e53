package com.zalretor.live.log;

import com.zalretor.charge.log.ChargeLogListener;
import com.zalretor.live.log.base.LiveLogEvent;

/**
 * Reports charge-flow events for one stream. The ids are fixed when the object is built, so each
 * stream and viewer needs its own instance.
 */
public class CreditLog implements ChargeLogListener {

    private long uid;
    private long streamId;
    private long roomId;

    public CreditLog(long streamId, long uid, long roomId){
        this.uid  = uid;
        this.streamId = streamId;
        this.roomId = roomId;
    }

    @Override
    public void onSelect(long productId, long activityId) {
        LiveLogEvent.create().setEventType("stream_add_credit_confirm").setRoomId(uid).setShowId(streamId).setAuthorId(roomId)
                .put("product_id", productId).put("activity_id", activityId)
                .report();
    }

    @Override
    public void onEvent(String msg) {
        // The failure event sets no author id. It sends only the room and show ids, with the
        // message as reason.
        LiveLogEvent.create().setEventType("stream_pay_failed").setRoomId(uid).setShowId(streamId)
                .put("reason", msg)
                .report();
    }

    @Override
    public void onShow() {
        LiveLogEvent.create().setEventType("stream_add_credit_success").setShowId(streamId).setRoomId(uid).setAuthorId(roomId).report();
    }
}
