/*
 * Turns charge-flow callbacks into live analytics events: a CreditLog is built once with the
 * stream, room and author ids, and each listener method reports one event tagged with them.
 */
package com.zalretor.live.log;

import com.zalretor.charge.log.ChargeLogListener;
import com.zalretor.live.log.base.LiveLogEvent;

public class CreditLog implements ChargeLogListener {

    private long roomId;
    private long streamId;
    private long authorId;

    /**
     * The parameter order puts the stream id before the room id, unlike the field order.
     */
    public CreditLog(long streamId, long roomId, long authorId){
        this.roomId  = roomId;
        this.streamId = streamId;
        this.authorId = authorId;
    }

    @Override
    public void onSelect(long productId, long activityId) {
        LiveLogEvent.create().setEventType("stream_add_credit_confirm").setRoomId(roomId).setShowId(streamId).setAuthorId(authorId)
                .put("product_id", productId).put("activity_id", activityId)
                .report();
    }

    @Override
    public void onEvent(String msg) {
        // Unlike the other two events, a failure carries no author id, only the room id, show id
        // and reason text.
        LiveLogEvent.create().setEventType("stream_pay_failed").setRoomId(roomId).setShowId(streamId)
                .put("reason", msg)
                .report();
    }

    @Override
    public void onShow() {
        LiveLogEvent.create().setEventType("stream_add_credit_success").setShowId(streamId).setRoomId(roomId).setAuthorId(authorId).report();
    }
}
