/*
 * Process-wide controller for one Agora live audio channel. start builds a LiveRoom, takes
 * transient audio focus, initializes Agora's worker thread, configures the RtcEngine and joins the
 * channel named by the session id. The other controls reach the engine through that worker thread
 * and return INVALID_CODE when it or its engine is absent. room tracks whether a channel is in
 * use, the handler field relays events to registered listeners, and destroy tears down the engine
 * and releases audio focus.
 */
package com.zalretor.android.lib.jarvis.agora;

import android.content.Context;
import android.media.AudioManager;
import android.support.annotation.IntRange;
import android.support.annotation.Nullable;

import com.zalretor.android.lib.jarvis.MainApplication;
import com.zalretor.android.lib.jarvis.GameLog;

import io.agora.rtc.Constants;
import io.agora.rtc.RtcEngine;
import io.reactivex.Observable;

import java.util.ArrayList;

public class LiveManager {
    public static final String TAG          = "Live";
    /**
     * Returned when the session is rejected or no engine is reachable, so callers can tell that no
     * engine call was made.
     */
    private static final int   INVALID_CODE = Integer.MIN_VALUE;

    /**
     * Declared volatile so that the double-checked locking in getInstance publishes a fully
     * constructed instance.
     */
    private static volatile LiveManager INSTANCE = null;
    /**
     * Not synchronized, and each relay loop iterates it directly, so adding or removing a listener
     * from inside a callback disturbs the loop in progress.
     */
    private final ArrayList<LiveEventHandler> mEventHandlerList = new ArrayList<>();
    /**
     * Set only through setSession; start and the join methods use their own argument instead of
     * reading it.
     */
    private LiveSession liveSession;
    /**
     * Non-null from start until leave or close; isLiving and the channel name depend on it.
     */
    private LiveRoom    room;
    /**
     * Fetched on the first start and kept until destroy, so audio focus is requested once per
     * start/destroy cycle.
     */
    private AudioManager audioManager;

    /**
     * Ignores focus changes; the same reference must reach abandonAudioFocus in destroy for the
     * release to match the request.
     */
    private AudioManager.OnAudioFocusChangeListener audioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int i) {
        }
    };
    /**
     * Id returned by createDataStream in start, created with the reliable and ordered flags both
     * true.
     */
    private int dataStream;
    /**
     * Each callback loops over mEventHandlerList in registration order; the join callback also
     * logs the uid, channel and elapsed time afterwards.
     */
    private LiveEventHandler handler = new LiveEventHandler() {

        @Override
        public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
            for (LiveEventHandler handler : mEventHandlerList) {
                handler.onJoinChannelSuccess(channel, uid, elapsed);
            }
            GameLog.d(TAG, "uid: " + uid + " join channel: " + channel + "  success." + "elapsed:" + elapsed);
        }


        @Override
        public void onUserJoined(int uid, int elapsed) {
            for (LiveEventHandler handler : mEventHandlerList) {
                handler.onUserJoined(uid, elapsed);
            }
        }

        @Override
        public void onUserOffline(int uid, int reason) {
            for (LiveEventHandler handler : mEventHandlerList) {
                handler.onUserOffline(uid, reason);
            }
        }

        @Override
        public void onError(int err) {
            for (LiveEventHandler handler : mEventHandlerList) {
                handler.onError(err);
            }
        }

        @Override
        public void onConnectionInterrupted() {
            for (LiveEventHandler handler : mEventHandlerList) {
                handler.onConnectionInterrupted();
            }
        }

        @Override
        public void onConnectionLost() {
            for (LiveEventHandler handler : mEventHandlerList) {
                handler.onConnectionLost();
            }
        }

        @Override
        public void onAudioVolume(int volume) {
            for (LiveEventHandler handler : mEventHandlerList) {
                handler.onAudioVolume(volume);
            }
        }

        @Override
        public void onStreamMessage(int uid, int streamId, byte[] data) {
            for (LiveEventHandler handler : mEventHandlerList) {
                handler.onStreamMessage(uid,streamId,data);
            }
        }

        @Override
        public void onStreamMessageError(int uid, int streamId, int error, int missed, int cached) {
            for (LiveEventHandler handler:mEventHandlerList){
                handler.onStreamMessageError(uid,streamId,error,missed,cached);
            }
        }
    };

    /**
     * Changed only by mute(); start and changeRole leave it untouched.
     */
    private boolean muted = true;

    private LiveManager() {

    }

    public LiveSession getLiveSession() {
        return liveSession;
    }

    /**
     * Starting returns null and stopping returns the worker thread's stop Observable, so callers
     * must handle the null for the start case.
     */
    public Observable<String> record(boolean isStart) {
        if (isStart) {
            Agora.getInstance().getWorkerThread().startRecording();
        } else {
            return Agora.getInstance().getWorkerThread().stopRecording();
        }
        return null;
    }


    /**
     * Checks once without the lock and again inside it, so concurrent first calls still create a
     * single instance.
     */
    public static LiveManager getInstance() {
        if (INSTANCE == null) {
            synchronized (LiveManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new LiveManager();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * The broadcaster's uid comes from the session's own memberId, passed through Util.toIntExact
     * before start.
     */
    public int startAsBroadCaster(LiveSession liveSession, String token) {
        if (!checkSession(liveSession)) {
            return INVALID_CODE;
        }
        GameLog.d(TAG, "start as roomOwner: sessionId" + liveSession.sessionId + " memberId: " + liveSession.memberId);
        return start(BroadcastConfig.Role.BroadCaster, liveSession, token, Util.toIntExact(liveSession.memberId));
    }

    /**
     * Here the uid comes from the memberId argument, yet checkSession still requires the session's
     * memberId to be at least 1.
     */
    public int joinAsAudience(LiveSession liveSession, String token, long memberId) {
        if (!checkSession(liveSession)) {
            return INVALID_CODE;
        }
        GameLog.d(TAG, "start as audience: sessionId: " + liveSession.sessionId + " memberId: " + memberId);
        return start(BroadcastConfig.Role.Audience, liveSession, token, memberId);
    }

    private int start(int role, LiveSession liveSession, String token, long memberId) {
        // room is set before the join call, so it is non-null after start whatever joinChannel
        // returns.
        room = new LiveRoom(role, liveSession, token);
        if (audioManager == null) {
            audioManager = (AudioManager) MainApplication.getApp().getSystemService(Context.AUDIO_SERVICE);
            audioManager.requestAudioFocus(audioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        }
        // The worker thread must exist before its engine is read on the next line.
        Agora.getInstance().initWorkerThread();
        RtcEngine rtcEngine = Agora.getInstance().getWorkerThread().getRtcEngine();
        // Requests volume reports every 200 ms with a smoothing factor of 3.
        rtcEngine.enableAudioVolumeIndication(200, 3);
        rtcEngine.setChannelProfile(Constants.CHANNEL_PROFILE_LIVE_BROADCASTING);
        // The BroadcastConfig codes 1 and 2 match Agora's broadcaster and audience client roles.
        rtcEngine.setClientRole(role);
        rtcEngine.setAudioProfile(Constants.AUDIO_PROFILE_MUSIC_HIGH_QUALITY, Constants.AUDIO_SCENARIO_CHATROOM_ENTERTAINMENT);
        dataStream = Agora.getInstance().getWorkerThread().getRtcEngine().createDataStream(true, true);
        // The channel name is the session id as text, and uid 0 lets Agora assign one. The
        // engine's return code, 0 on success, is returned unchanged.
        return rtcEngine.joinChannel(token, room.getChannel(), null, 0);
    }


    public boolean isMuted() {
        return muted;
    }

    /**
     * Switches the engine role without touching muted or room; returns INVALID_CODE when no engine
     * exists.
     */
    public int changeRole(int role) {
        WorkerThread workerThread = Agora.getInstance().getWorkerThread();
        if (workerThread != null) {
            RtcEngine engine = workerThread.getRtcEngine();
            if (engine != null) {
                return engine.setClientRole(role);
            }
        }
        return INVALID_CODE;
    }

    /**
     * Synchronized with close. room is cleared only when an engine exists; otherwise room stays
     * set and INVALID_CODE is returned.
     */
    public synchronized int leave() {
        GameLog.d(TAG, "leave room:" + room);
        WorkerThread workerThread = Agora.getInstance().getWorkerThread();
        if (workerThread != null) {
            RtcEngine engine = workerThread.getRtcEngine();
            if (engine != null) {
                if (room != null) {
                    room = null;
                }
                return engine.leaveChannel();
            }
        }
        return INVALID_CODE;
    }

    /**
     * Clears room before calling leave, so leave logs null and still calls leaveChannel when an
     * engine exists.
     */
    public synchronized void close() {
        room = null;
        GameLog.d(TAG, "close room");
        leave();
    }

    /**
     * Clears listeners, destroys the engine through the static RtcEngine.destroy and the Agora
     * holder, then releases audio focus. Nulling audioManager makes the next start request focus
     * again; room and liveSession are not reset here.
     */
    public void destroy() {
        mEventHandlerList.clear();
        GameLog.d(TAG, "destroy room");
        RtcEngine.destroy();
        Agora.getInstance().destroy();
        if (audioManager != null) {
            audioManager.abandonAudioFocus(audioFocusChangeListener);
            audioManager = null;
        }
    }


    /**
     * Calls adjustRecordingSignalVolume, so it changes the captured microphone level within the
     * annotated 0 to 255 range.
     */
    public int setSpeakerphoneVolume(@IntRange(from = 0, to = 255) int volume) {
        WorkerThread workerThread = Agora.getInstance().getWorkerThread();
        RtcEngine engine = workerThread == null ? null : workerThread.getRtcEngine();
        if (engine != null) {
            return engine.adjustRecordingSignalVolume(volume);
        }
        return INVALID_CODE;
    }

    /**
     * True only when an engine exists and room is set, that is after start and before leave or
     * close.
     */
    public boolean isLiving() {
        WorkerThread workerThread = Agora.getInstance().getWorkerThread();
        if (workerThread == null || workerThread.getRtcEngine() == null) {
            return false;
        }
        return room != null;
    }


    public int muteLocalAudioStream(boolean muted) {
        WorkerThread workerThread = Agora.getInstance().getWorkerThread();
        if (workerThread != null) {
            RtcEngine rtcEngine = workerThread.getRtcEngine();
            if (rtcEngine != null) {
                return rtcEngine.muteLocalAudioStream(muted);
            }
        }
        return INVALID_CODE;
    }

    public int enableLocalAudio(boolean active) {
        WorkerThread workerThread = Agora.getInstance().getWorkerThread();
        if (workerThread != null) {
            RtcEngine rtcEngine = workerThread.getRtcEngine();
            if (rtcEngine != null) {
                return rtcEngine.enableLocalAudio(active);
            }
        }
        return INVALID_CODE;
    }

    /**
     * Unmuting enables the mic, unmutes the local stream and switches to broadcaster; muting does
     * the reverse and drops to audience. The three return codes are discarded.
     */
    public void mute(boolean muted) {
        this.muted = muted;
        enableLocalAudio(!muted);
        muteLocalAudioStream(muted);
        changeRole(muted ? BroadcastConfig.Role.Audience : BroadcastConfig.Role.BroadCaster);
    }

    /**
     * Silences or restores playback of every remote user; the local muted flag is not changed.
     */
    public int muteAllRemoteAudioStreams(boolean muted) {
        WorkerThread workerThread = Agora.getInstance().getWorkerThread();
        if (workerThread != null) {
            RtcEngine rtcEngine = workerThread.getRtcEngine();
            if (rtcEngine != null) {
                return rtcEngine.muteAllRemoteAudioStreams(muted);
            }
        }
        return INVALID_CODE;
    }

    @Nullable
    public LiveRoom getRoom() {
        return room;
    }

    /**
     * Rejects a null session and any sessionId or memberId below 1, logging which check failed.
     */
    private boolean checkSession(LiveSession liveSession) {
        if (liveSession == null) {
            GameLog.e(TAG, "live session is null");
            return false;
        }
        if (liveSession.sessionId < 1) {
            GameLog.e(TAG, "invalid live session sessionId :" + liveSession.sessionId);
            return false;
        }
        if (liveSession.memberId < 1) {
            GameLog.e(TAG, "invalid live session memberId :" + liveSession.memberId);
            return false;
        }
        return true;
    }


    public void registerListener(LiveEventHandler eventHandler) {
        mEventHandlerList.add(eventHandler);
    }

    public void removeListener(LiveEventHandler eventHandler) {
        mEventHandlerList.remove(eventHandler);
    }

    /**
     * Returns the relay instance; any event delivered to it reaches every registered listener.
     */
    public LiveEventHandler getEventHandler() {
        return handler;
    }

    public void setSession(LiveSession liveSession) {
        this.liveSession = liveSession;
    }

    /**
     * Maps volume linearly onto the playback gain, e.g. 0 gives 100, 50 gives 250 and 100 gives
     * 400.
     */
    public void adjustVolume(int volume) {
        WorkerThread workerThread = Agora.getInstance().getWorkerThread();
        RtcEngine rtcEngine = workerThread == null ? null : workerThread.getRtcEngine();
        if (rtcEngine == null) {
            return;
        }
        rtcEngine.adjustPlaybackSignalVolume(volume * 3 + 100);
    }
}
