/*
 * Declares the callbacks a live room screen receives. Audio danmu and score results come wrapped
 * in RealRsp; audience changes, room updates and leaving come as plain response objects. Single
 * comments arrive one at a time, and state changes, resets and finishing come as signals. This
 * interface fixes neither the threads nor the order of these calls.
 */
package com.zalretor.live.business.pullstream.liveroom;

import com.zalretor.android.foundation.speedy.okhttp.RealRsp;
import com.zalretor.live.network.entity.RoomAudienceResponse;
import com.zalretor.live.network.entity.RoomLeaveResponse;
import com.zalretor.live.network.entity.RoomResponse;
import com.zalretor.live.network.entity.audio.DanmuAudioResponse;
import com.zalretor.live.network.entity.live_msg.Comment;
import com.zalretor.live.network.entity.score.RoomScoreResponse;

/**
 * description: Callbacks for live room events.
 */

public interface LiveRoomListener {

    void onDanmuAudio(RealRsp<DanmuAudioResponse> rsp, String quality);

    void onScoreUpdated(RealRsp<RoomScoreResponse> rsp);

    void onAudienceUpdated(RoomAudienceResponse audience);

    void onRoomLeft(RoomLeaveResponse resp);

    void onRoomUpdated(RoomResponse room);

    void onCommentReceived(Comment comment);

    /**
     * msg is a text for the user; finish asks the room screen to close.
     */
    void onStateChanged(String msg, boolean finish);

    void onReset();

    void onFinished();

    void onAudienceRemoved(RoomAudienceResponse audience);
}
