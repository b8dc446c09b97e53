/*
 * Implements LiveRoomListener by passing each callback's arguments, unchanged, to one LiveFragment
 * method. None of the methods add logic, so threading and null handling are whatever the called
 * fragment method does.
 */
package com.zalretor.live.business.pullstream.liveroom;

import com.zalretor.android.foundation.speedy.okhttp.RealRsp;
import com.zalretor.live.network.entity.RoomAudienceResponse;
import com.zalretor.live.network.entity.RoomLeaveResponse;
import com.zalretor.live.network.entity.RoomResponse;
import com.zalretor.live.network.entity.audio.DanmuAudioResponse;
import com.zalretor.live.network.entity.live_msg.Comment;
import com.zalretor.live.network.entity.score.RoomScoreResponse;

public class LiveFragmentForwarder implements LiveRoomListener {

    /**
     * Held for the forwarder's whole lifetime. Every callback calls into this one instance.
     */
    private LiveFragment fragment;

    public LiveFragmentForwarder(LiveFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCommentReceived(Comment comment) {
        fragment.appendComment(comment);
    }

    @Override
    public void onRoomUpdated(RoomResponse response) {
        fragment.showRoomInfo(response);
    }

    @Override
    public void onAudienceUpdated(RoomAudienceResponse response) {
        fragment.showAudience(response);
    }

    /**
     * A removal is rendered through showAudienceWithHot rather than showAudience.
     */
    @Override
    public void onAudienceRemoved(RoomAudienceResponse response) {
        fragment.showAudienceWithHot(response);
    }

    /**
     * Both the message and the finish flag go to showToast.
     */
    @Override
    public void onStateChanged(String msg, boolean finish) {
        fragment.showToast(msg, finish);
    }

    /**
     * A room-leave response is handed to handleRoomState.
     */
    @Override
    public void onRoomLeft(RoomLeaveResponse response) {
        fragment.handleRoomState(response);
    }

    @Override
    public void onScoreUpdated(RealRsp<RoomScoreResponse> response) {
        fragment.showContribute(response);
    }

    @Override
    public void onReset() {
        // A reset maps to resetRecordState.
        fragment.resetRecordState();
    }

    @Override
    public void onFinished() {
        // A finish maps to cancelCharge.
        fragment.cancelCharge();
    }

    @Override
    public void onDanmuAudio(RealRsp<DanmuAudioResponse> response, String quality) {
        // The quality string is passed along with the response.
        fragment.appendAudioDanmu(response, quality);
    }
}
