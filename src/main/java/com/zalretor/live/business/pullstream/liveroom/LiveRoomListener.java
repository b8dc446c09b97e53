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

    void onDanmuAudio(RealRsp<DanmuAudioResponse> rsp, String uid);

    void onScoreUpdated(RealRsp<RoomScoreResponse> rsp);

    void onAudienceUpdated(RoomAudienceResponse audience);

    void onRoomLeft(RoomLeaveResponse resp);

    void onRoomUpdated(RoomResponse room);

    void onCommentReceived(Comment comment);

    /**
     * roomId arrives as a String here, unlike the long room ids the pager uses.
     */
    void onStateChanged(String roomId, boolean isHost);

    void onReset();

    void onFinished();

    void onAudienceRemoved(RoomAudienceResponse audience);
}
