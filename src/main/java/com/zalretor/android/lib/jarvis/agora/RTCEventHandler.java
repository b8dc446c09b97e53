/*
 * Receives the RTC engine callbacks for the handler that WorkerThread passes to RtcEngine.create,
 * and routes them on. Every override calls the base implementation first. Join success, errors,
 * volume, user join and offline, connection loss and interruption, and stream messages and their
 * errors are then forwarded to the event handler from LiveManager.getInstance(). Rejoin, warnings,
 * audio quality, last-mile quality and audio route changes are only logged through GameLog, and
 * the remaining overrides do nothing beyond the base call. The class keeps no state of its own, so
 * each forward looks up the LiveManager handler again at call time.
 */
package com.zalretor.android.lib.jarvis.agora;

import android.util.Log;

import com.zalretor.android.lib.jarvis.GameLog;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;

public class RTCEventHandler extends IRtcEngineEventHandler {
    private static final String TAG = "RtcEventHandler";

    /**
     * Package-private, so instances come only from this package, such as the one WorkerThread
     * creates in its constructor.
     */
    RTCEventHandler() {
    }

    @Override
    public void onJoinChannelSuccess(final String channel, final int uid, final int elapsed) {
        super.onJoinChannelSuccess(channel, uid, elapsed);
        // The mask widens the uid to an unsigned 32-bit long for the log only, so a uid of -1
        // prints as 4294967295. The forwarded value stays the raw int.
        GameLog.d(TAG, "onJoinChannelSuccess " + channel + " " + (uid & 0xFFFFFFFFL) + " " + elapsed);
        // Forwarding happens after logging, so the log line appears even if the downstream handler
        // throws.
        LiveManager.getInstance().getEventHandler().onJoinChannelSuccess(channel, uid, elapsed);
    }

    @Override
    public void onRejoinChannelSuccess(String channel, final int uid, final int elapsed) {
        super.onRejoinChannelSuccess(channel, uid, elapsed);
        GameLog.d(TAG, "onRejoinChannelSuccess " + channel + " " + (uid & 0xFFFFFFFFL) + " " + elapsed);
    }

    @Override
    public void onWarning(int warn) {
        super.onWarning(warn);
        GameLog.d(TAG, "onWarning " + warn);
    }

    @Override
    public void onError(final int err) {
        super.onError(err);
        // getErrorDescription turns the numeric code into the SDK's text for the log, but the
        // forwarded value is still the bare code.
        GameLog.d(TAG, "error:" + err + "  desc:" + RtcEngine.getErrorDescription(err));
        LiveManager.getInstance().getEventHandler().onError(err);
    }

    @Override
    public void onApiCallExecuted(int err, String api, String result) {
        super.onApiCallExecuted(err, api, result);
    }

    @Override
    public void onAudioQuality(final int uid, final int quality, final short delay, final short lost) {
        super.onAudioQuality(uid, quality, delay, lost);
        // The uid is printed unmasked here, so uids above 2147483647 show as negative numbers.
        GameLog.d(TAG, "onAudioQuality uid:" + uid + "  quality:" + quality + "  delay:" + delay + "   lost:" + lost);
    }

    @Override
    public void onLeaveChannel(RtcStats stats) {
        super.onLeaveChannel(stats);
    }

    @Override
    public void onRtcStats(RtcStats stats) {
        super.onRtcStats(stats);
    }

    @Override
    public void onAudioVolumeIndication(final AudioVolumeInfo[] infos, final int totalVolume) {
        super.onAudioVolumeIndication(infos, totalVolume);
        // A null infos array is reported as volume 0 whatever totalVolume says. Otherwise
        // totalVolume passes through unchanged, and the per-speaker entries are not forwarded.
        LiveManager.getInstance().getEventHandler().onAudioVolume(infos == null ? 0 : totalVolume);
        if (infos == null) return;
    }

    @Override
    public void onNetworkQuality(int uid, int txQuality, int rxQuality) {
        super.onNetworkQuality(uid, txQuality, rxQuality);
    }

    @Override
    public void onLastmileQuality(final int quality) {
        super.onLastmileQuality(quality);
        GameLog.d(TAG, "onLastmileQuality " + quality);
    }

    @Override
    public void onUserJoined(final int uid, final int elapsed) {
        super.onUserJoined(uid, elapsed);
        GameLog.d(TAG, "onUserJoined " + (uid & 0xFFFFFFFFL) + " elapsed:" + elapsed);
        // Forwarded with the raw signed uid and the elapsed value exactly as received.
        LiveManager.getInstance().getEventHandler().onUserJoined(uid, elapsed);
    }

    @Override
    public void onUserOffline(final int uid, final int reason) {
        super.onUserOffline(uid, reason);
        GameLog.d(TAG, "onUserOffline " + (uid & 0xFFFFFFFFL) + " reason:" + reason);
        // The reason is passed through unchanged as the SDK's offline reason code.
        LiveManager.getInstance().getEventHandler().onUserOffline(uid, reason);
    }

    @Override
    public void onUserMuteAudio(final int uid, final boolean muted) {
        super.onUserMuteAudio(uid, muted);
    }

    @Override
    public void onRemoteAudioTransportStats(int uid, int delay, int lost, int rxKBitRate) {
        super.onRemoteAudioTransportStats(uid, delay, lost, rxKBitRate);
    }

    @Override
    public void onConnectionLost() {
        super.onConnectionLost();
        GameLog.d(TAG, "onConnectionLost");
        // Lost and interrupted connections go to separate downstream methods, so the listener can
        // treat them differently.
        LiveManager.getInstance().getEventHandler().onConnectionLost();
    }

    @Override
    public void onConnectionInterrupted() {
        super.onConnectionInterrupted();
        GameLog.d(TAG, "onConnectionInterrupted");
        LiveManager.getInstance().getEventHandler().onConnectionInterrupted();
    }

    @Override
    public void onConnectionBanned() {
        super.onConnectionBanned();
    }

    @Override
    public void onStreamMessage(int uid, int streamId, byte[] data) {
        super.onStreamMessage(uid, streamId, data);
        // Logs at error level through android.util.Log rather than GameLog. Only uid and streamId are
        // logged, never the payload.
        Log.e("onStreamMessage", "uid = " + uid + " streamId = " + streamId);
        LiveManager.getInstance().getEventHandler().onStreamMessage(uid, streamId, data);
    }

    @Override
    public void onStreamMessageError(int uid, int streamId, int code, int missed, int cached) {
        super.onStreamMessageError(uid, streamId, code, missed, cached);
        // Data-stream errors are forwarded with all five values and, unlike stream messages, are
        // not logged here.
        LiveManager.getInstance().getEventHandler().onStreamMessageError(uid, streamId, code, missed, cached);
    }

    @Override
    public void onMediaEngineLoadSuccess() {
        super.onMediaEngineLoadSuccess();
    }

    @Override
    public void onMediaEngineStartCallSuccess() {
        super.onMediaEngineStartCallSuccess();
    }

    @Override
    public void onClientRoleChanged(int oldRole, int newRole) {
        super.onClientRoleChanged(oldRole, newRole);
    }

    @Override
    public void onAudioMixingFinished() {
        super.onAudioMixingFinished();
    }

    @Override
    public void onRequestToken() {
        super.onRequestToken();

    }
    @Override
    public void onAudioRouteChanged(int routing) {
        super.onAudioRouteChanged(routing);
        GameLog.d(TAG, "onAudioRouteChanged " + routing);
    }

    @Override
    public void onFirstLocalAudioFrame(int elapsed) {
        super.onFirstLocalAudioFrame(elapsed);

    }
    @Override
    public void onFirstRemoteAudioFrame(int uid, int elapsed){
        super.onFirstRemoteAudioFrame(uid, elapsed);
    }
    @Override
    public void onActiveSpeaker(int uid){
        super.onActiveSpeaker(uid);

    }
    @Override
    public void onAudioEffectFinished(int soundId){
        super.onAudioEffectFinished(soundId);
    }

    @Override
    public void onStreamPublished(String url, int error) {
        super.onStreamPublished(url, error);
    }

    @Override
    public void onStreamUnpublished(String url) {
        super.onStreamUnpublished(url);
    }

    @Override
    public void onTranscodingUpdated() {
        super.onTranscodingUpdated();
    }

    @Override
    public void onStreamInjectedStatus(String url, int uid, int status) {
        super.onStreamInjectedStatus(url, uid, status);
    }

    @Override
    public void onTokenPrivilegeWillExpire(String token) {
        super.onTokenPrivilegeWillExpire(token);
    }

    @Override
    public void onLocalPublishFallbackToAudioOnly(boolean isFallbackOrRecover) {
        super.onLocalPublishFallbackToAudioOnly(isFallbackOrRecover);
    }

    @Override
    public void onRemoteSubscribeFallbackToAudioOnly(int uid, boolean isFallbackOrRecover) {
        super.onRemoteSubscribeFallbackToAudioOnly(uid, isFallbackOrRecover);
    }
}
