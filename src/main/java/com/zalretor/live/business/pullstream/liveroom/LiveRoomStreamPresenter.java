/*
 * Presenter for a live-room viewer screen that joins a room, loads room info and the audience
 * list, keeps the audience list refreshed on a timer, reacts to network changes for the video
 * player, plays paid voice clips and uploads and sends voice danmaku. Requests go through RoomApi
 * with Gson-serialized JSON bodies, run on the IO scheduler, and are mostly observed on the
 * Android main thread before results are handed to the view through mView callbacks. Most
 * subscriptions are passed to addSubscribe from doOnSubscribe. The room, show and anchor ids
 * stored by setIds are shared state for URL building, joining, scoring, audience refresh and every
 * log event, so setIds has to be called before those methods. Joining goes joinRoom, then
 * leaveRoom's request, then refreshAudience when the room state allows, which calls loadRoomData
 * once and starts a five-second audience timer.
 */
package com.zalretor.live.business.pullstream.liveroom;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.lorvidor.lazymelon.commonlib.AppContextHolder;
import com.lorvidor.lazymelon.commonlib.FileUtils;
import com.lorvidor.lazymelon.commonlib.UserInfoManager;
import com.lorvidor.lazymelon.commonlib.V8Log;
import com.lorvidor.lazymelon.uikit.app.BasePresenter;
import com.lorvidor.lazymelon.uikit.widget.toast.Toaster;
import com.lorvidor.lazymelon.util.NetworkUtil;
import com.lorvidor.lazymelon.util.PackageChecker;
import com.zalretor.android.foundation.speedy.CodeThrowable;
import com.zalretor.android.foundation.speedy.Speedy;
import com.zalretor.android.foundation.speedy.okhttp.RealRsp;
import com.zalretor.android.lib.AppManger;
import com.zalretor.gift.network.entity.VoiceGiftBean;
import com.zalretor.gift.stat.StreamClickEvent;
import com.zalretor.live.log.base.LogKey;
import com.zalretor.live.log.RoomLog;
import com.zalretor.live.log.StreamEventLog;
import com.zalretor.live.network.api.RoomApi;
import com.zalretor.live.network.entity.BannerRequest;
import com.zalretor.live.network.entity.FollowRequest;
import com.zalretor.live.network.entity.RoomAudienceResponse;
import com.zalretor.live.network.entity.RoomInfoReq;
import com.zalretor.live.network.entity.RoomInfoResponse;
import com.zalretor.live.network.entity.RoomLeaveRequest;
import com.zalretor.live.network.entity.RoomLeaveResponse;
import com.zalretor.live.network.entity.TopRoomAudienceReq;
import com.zalretor.live.network.entity.audio.Audio;
import com.zalretor.live.network.entity.audio.DanmuAudioRequest;
import com.zalretor.live.network.entity.audio.DanmuAudioResponse;
import com.zalretor.live.network.entity.audio.UploadAudioRequest;
import com.zalretor.live.network.entity.audio.UploadAudioResponse;
import com.zalretor.live.network.entity.live_msg.Comment;
import com.zalretor.live.network.entity.live_msg.PlainData;
import com.zalretor.live.network.entity.live_msg.UserModel;
import com.zalretor.live.network.entity.score.RoomScoreRequest;
import com.zalretor.live.network.entity.score.RoomScoreResponse;
import com.zalretor.live.network.entity.user.LevelBean;
import com.zalretor.live.network.entity.user.UserLeveResponse;
import com.zalretor.live.utils.AudioUploader;
import com.zalretor.live.utils.LiveConfig;
import com.zalretor.live.player.VideoPlayerManager;
import com.zalretor.live.voice.comment.CommentVoicePlayer;
import com.zalretor.live.voice.player.AudioPlayListener;
import com.zalretor.live.voice.player.AudioPlayer;
import com.zalretor.live.widget.user.AudienceCardManager;
import com.zalretor.login.LoginManager2;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 * View callbacks (onRoomLeft, onAudienceUpdated, onCommentReceived and others) are only called
 * from subscribers that observe on the main thread, except the heartbeat consumer, which schedules
 * its own main-thread observer.
 */
public class LiveRoomStreamPresenter extends BasePresenter<LiveRoomListener> {
    private long roomId;
    private long showId;
    private long anchorUid;

    private Context appContext;
    /**
     * Created once in the constructor; getRoomInfo, getAudience, followAnchor, sendDanmuAudio and
     * getUserLevel return null or do nothing when it is null, while leaveRoom builds its own
     * RoomApi instead of using this field.
     */
    private RoomApi api;

    public static LiveRoomStreamPresenter create() {
        return new LiveRoomStreamPresenter();
    }

    /**
     * Both the application context and the API proxy come from process-wide singletons, so a
     * presenter can be built before any view is attached.
     */
    public LiveRoomStreamPresenter() {
        appContext = AppManger.getInstance().getApp();
        api = Speedy.get().appendObservalApi(RoomApi.class);
    }

    /**
     * roomId, showId and anchorUid default to 0 until this is called, and buildUrl, joinRoom,
     * scoreRoom and the log calls read them.
     */
    public void setIds(long roomId, long showId, long anchorUid) {
        this.roomId = roomId;
        this.showId = showId;
        this.anchorUid = anchorUid;
    }

    /**
     * The base URL gets a query string appended starting with "?", so it is expected to carry no
     * query of its own; for a logged-in user with uid 7, roomId 12 and showId 34 the result ends
     * with ?uid=7&udid=<device udid>&room_id=12&show_id=34, and a guest gets the same without the
     * uid pair.
     */
    public String buildUrl(String originUrl) {
        StringBuilder sb = new StringBuilder(originUrl);
        if (UserInfoManager.isLogin(appContext)) {
            sb.append("?uid=");
            sb.append(UserInfoManager.getUserId(appContext));
            sb.append("&udid=");
            sb.append(AppManger.getInstance().getM().getUdid_());
            sb.append("&room_id=");
            sb.append(roomId);
            sb.append("&show_id=");
            sb.append(showId);
        } else {
            sb.append("?udid=");
            sb.append(AppManger.getInstance().getM().getUdid_());
            sb.append("&room_id=");
            sb.append(roomId);
            sb.append("&show_id=");
            sb.append(showId);
        }
        // The brand pair is appended after either branch, so it is always the last parameter when
        // present.
        if (PackageChecker.isJarvis()) {
            sb.append("&brand=sds");
        }
        return sb.toString();
    }

    /**
     * The type value is passed on to refreshAudience and ends up as the limit of the audience
     * request, not as a room or show identifier.
     */
    public void joinRoom(int type) {
        leaveRoom(roomId, showId)
                .doOnSubscribe(disposable -> addSubscribe(disposable))
                .subscribe(roomLeaveResp -> {
                    // Only room states 1 and 2 start the audience load and the refresh timer, but
                    // onRoomLeft is delivered for every successful response whatever its state.
                    if (roomLeaveResp.getRoom_state() == 1 || roomLeaveResp.getRoom_state() == 2) {
                        refreshAudience(type);
                    }
                    mView.onRoomLeft(roomLeaveResp);
                }, throwable -> {
                    if (throwable != null) {
                        StreamEventLog.enterRoomFailed(throwable.getMessage());
                    }
                    // Any failure of the request, including a null wrapper turned into an error by
                    // leaveRoom, ends here with a join-failure message and the second argument
                    // true.
                    mView.onStateChanged("加入房间失败", true);
                });
    }

    /**
     * Sends a RoomLeaveRequest built from the two ids as strings through RoomApi.joinRoom and
     * unwraps the data field; callers get results on the main thread and must subscribe
     * themselves, since nothing here registers the subscription.
     */
    public Observable<RoomLeaveResponse> leaveRoom(long rid, long showId) {
        String json = new Gson().toJson(new RoomLeaveRequest("" + rid, "" + showId));
        return Speedy.get().appendObservalApi(RoomApi.class)
                .joinRoom(json)
                .flatMap(new Function<RealRsp<RoomLeaveResponse>, ObservableSource<RoomLeaveResponse>>() {
                    @Override
                    public ObservableSource<RoomLeaveResponse> apply(RealRsp<RoomLeaveResponse> rsp) throws Exception {
                        return extractLeaveResponse(rsp);
                    }

                    private ObservableSource<RoomLeaveResponse> extractLeaveResponse(RealRsp<RoomLeaveResponse> rsp) throws Exception {
                        // A null wrapper becomes an error so that subscribers see the failure in
                        // their error callback instead of receiving nothing.
                        if (rsp == null) {
                            return Observable.error(new IllegalArgumentException("data error"));
                        }
                        return Observable.just(rsp.data);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                ;
    }

    /**
     * Reads the deprecated NetworkInfo extra from a connectivity broadcast; an intent without it
     * is ignored entirely.
     */
    public void onNetworkChanged(Intent intent) {
        NetworkInfo info = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
        if (info != null) {
            if (NetworkInfo.State.CONNECTED == info.getState() && info.isAvailable()) {
                // 判断连接的类型
                if (info.getType() == ConnectivityManager.TYPE_WIFI ||
                        info.getType() == ConnectivityManager.TYPE_MOBILE) {
                    V8Log.logDebug("LM", "有网-------- ");
                    // Resumes with the stored play URL only when the player was paused, so a
                    // reconnect while already playing does not restart the stream; connected
                    // networks other than Wi-Fi or mobile take no action.
                    if (VideoPlayerManager.getInstance().isPaused()) {
                        VideoPlayerManager.getInstance().playNow(VideoPlayerManager.getInstance().getPlayUrl());
                    }
                }
            } else {
                // Reached when the network is not connected or not available, pausing playback and
                // showing a network-error toast.
                VideoPlayerManager.getInstance().pause();
                Toaster.show(AppManger.getInstance().getApp(), "网络异常，请检查网络");
            }
        }
    }

    /**
     * Only actions 1 and 3 are handled; any other value does nothing.
     */
    public void onStreamAction(int action) {
        switch (action) {
            case 1:
                // The one-second delay lets the connectivity state settle before it is checked,
                // and the check then runs on the main thread because it may show a dialog or
                // toast.
                Observable.just(true).delay(1000, TimeUnit.MILLISECONDS)
                        .doOnSubscribe(disposable -> addSubscribe(disposable))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(aBoolean -> {
                            if (NetworkUtil.isNetworkConnected(AppManger.getInstance().getApp())) {
                                // The network-change dialog appears only on a non-Wi-Fi connection
                                // when the stored Wi-Fi live setting returns false.
                                if (!NetworkUtil.isWifi(AppManger.getInstance().getApp())
                                        && !AudienceCardManager.getInstance().loadWifiLiveSetting()) {
                                    AudienceCardManager.getInstance().showNetChangeDialog();
                                }
                            } else {
                                Toaster.show(AppContextHolder.getAppContext(),"网络异常，请检查网络");
                            }
                        });
                break;
            case 3:
                AudienceCardManager.getInstance().dismissNetChangeDialog();
                // Unlike onNetworkChanged, which resumes with getPlayUrl, this restarts playback
                // with the player's request URL after closing the dialog.
                VideoPlayerManager.getInstance().playNow(VideoPlayerManager.getInstance().getRequestUrl());
                break;
        }
    }

    /**
     * Plays a gift voice clip through AudioPlayer, logging start, completion and failure with the
     * current anchor, show and room ids; the listener captures the voice so its duration can be
     * logged on completion.
     */
    public void playVoice(VoiceGiftBean.Voice voice) {
        if (TextUtils.isEmpty(voice.getUrl())) {
            return;
        }
        // Returns early when isCurrentCached reports true, so no listener, stop or log happens in
        // that case.
        if (AudioPlayer.getInstance().isCurrentCached()) {
            return;
        }
        AudioPlayListener listener = new AudioPlayListener() {
            @Override
            public boolean onError() {
                RoomLog.eventWithExtra("stream_audio_play_fail", "paid", anchorUid, showId, roomId, "duration", null);
                return true;
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onBuffering() {
                super.onBuffering();
                V8Log.logError("LM", "付费语音播放onBuffer ");
            }

            @Override
            public void onCompletion() {
                RoomLog.eventWithExtra("stream_audio_over", "paid", anchorUid, showId, roomId, "duration", voice.getDuration());
            }
        };
        // Any comment voice clip is stopped at its current position first so two audio sources do
        // not play at once.
        CommentVoicePlayer.getInstance().stopAudio(false, CommentVoicePlayer.getInstance().getPosition(), true);
        AudioPlayer.getInstance().play(voice.getUrl(), voice.getMd5(), listener);

        // The video is unmuted after the clip starts, and the start event is logged with a null
        // duration since it is unknown at this point.
        VideoPlayerManager.getInstance().setMute(false);
        RoomLog.eventWithExtra("stream_audio_play", "paid", anchorUid, showId, roomId, "duration", null);
    }

    /**
     * Returns a cold observable with no schedulers set; the caller chooses threads and subscribes,
     * and a missing data field turns into an IllegalArgumentException error.
     */
    public Observable<RoomInfoResponse> getRoomInfo(long rid) {
        if (api == null) {
            return null;
        }
        String json = new Gson().toJson(new RoomInfoReq(rid));
        return api.getRoomInfo(json).doOnSubscribe(disposable -> {
            addSubscribe(disposable);
        }).map(new Function<RealRsp<RoomInfoResponse>, RoomInfoResponse>() {
            @Override
            public RoomInfoResponse apply(RealRsp<RoomInfoResponse> rsp) throws Exception {
                return extractRoomInfo(rsp);
            }

            private RoomInfoResponse extractRoomInfo(RealRsp<RoomInfoResponse> rsp) throws Exception {
                if (rsp == null || rsp.data == null) {
                    throw new IllegalArgumentException("data error");
                }
                return rsp.data;
            }
        });
    }

    /**
     * Requests a page of top audience members starting at offset with at most limit entries, with
     * the same null-data handling as getRoomInfo.
     */
    public Observable<RoomAudienceResponse> getAudience(long rid, int offset, int limit) {
        if (api == null) {
            return null;
        }
        String json = new Gson().toJson(new TopRoomAudienceReq(rid, offset, limit));
        return api.getTopAudience(json)
                .doOnSubscribe(this::addSubscribe)
                .map(new Function<RealRsp<RoomAudienceResponse>, RoomAudienceResponse>() {
                    @Override
                    public RoomAudienceResponse apply(RealRsp<RoomAudienceResponse> rsp) throws Exception {
                        return extractAudience(rsp);
                    }

                    private RoomAudienceResponse extractAudience(RealRsp<RoomAudienceResponse> rsp) throws Exception {
                        if (rsp == null || rsp.data == null) {
                            throw new IllegalArgumentException("data error");
                        }
                        return rsp.data;
                    }
                });
    }

    /**
     * Fire-and-forget follow or unfollow request; both the response and any error are discarded,
     * so the view is never told the outcome.
     */
    public void followAnchor(long rid, boolean follow) {
        if (api == null) {
            return;
        }
        String json = new Gson().toJson(new FollowRequest(rid, follow));
        api.followUser(json)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(realRsp -> {
                }, throwable -> {
                });
    }

    //定时心跳
    public void scheduleHeartbeat(Consumer<Long> heartbeat) {
        // Emits 0, 1, 2 and so on every five seconds, the first after five seconds, with the
        // consumer running on the IO scheduler; each call starts an additional timer.
        Observable.interval(5, 5, TimeUnit.SECONDS)
                .doOnSubscribe(this::addSubscribe)
                .subscribeOn(Schedulers.io())
                .subscribe(heartbeat);
    }

    /**
     * Runs the room info and audience requests in parallel through merge, so the two results may
     * arrive in either order and are told apart by type below.
     */
    public void loadRoomData(long rid, int type) {
        Observable.merge(getRoomInfo(rid), getAudience(rid, 0, type))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> addSubscribe(disposable))
                .subscribe(resp -> {
                    // A room info response without a room object is dropped without notifying the
                    // view.
                    if (resp instanceof RoomInfoResponse) {
                        RoomInfoResponse rsp = (RoomInfoResponse) resp;
                        if (rsp.getRoom() != null) {
                            mView.onRoomUpdated(rsp.getRoom());
                        }
                    } else if (resp instanceof RoomAudienceResponse) {
                        RoomAudienceResponse rsp = (RoomAudienceResponse) resp;
                        if (rsp != null) {
                            mView.onAudienceUpdated(rsp);
                        }
                    }
                }, throwable -> {
                    // With merge, an error from either request ends the combined stream, so one
                    // failure can suppress the other result and shows a single load-failure
                    // message.
                    mView.onStateChanged("获取房间信息失败", true);
                });
    }

    /**
     * The file's MD5 is computed synchronously on the calling thread before the upload observable
     * is built, so for a large file this step is not covered by subscribeOn.
     */
    public Observable<RealRsp<UploadAudioResponse>> uploadAudio(String url, String file, int duration, float dur) {
        File audioFile = new File(file);
        double length = dur;
        // Adding 0.5 before the int cast rounds the float seconds half up: 3.6 gives 4.1 and then
        // 4, while 3.4 gives 3.9 and then 3.
        length += 0.5;
        String md5 = FileUtils.readFileMd5(audioFile);
        UploadAudioRequest request = new UploadAudioRequest((int) length, audioFile, md5, duration);
        // The request value is signed or built with the device udid and token from AppManger, and
        // the file is sent as the multipart field named file.
        String param = request.getReqValue(AppManger.getInstance().getM().getUdid_(), AppManger.getInstance().getM().getToken());
        return AudioUploader.upload(audioFile, url, "file", param)
                .doOnSubscribe(this::addSubscribe);
    }

    /**
     * Returns the raw wrapped response so callers can check its code and data; callers choose
     * schedulers and subscribe.
     */
    public Observable<RealRsp<DanmuAudioResponse>> sendDanmuAudio(long rid, String text, String uri, int duration, String md5) {
        if (api == null) {
            return null;
        }
        String json = new Gson().toJson(new DanmuAudioRequest(rid, text, uri, duration, md5));
        return api.getDanmuVoice(json)
                .doOnSubscribe(this::addSubscribe);
    }

    /**
     * Reads the ids stored by setIds, so calling it before setIds asks for show 0 in room 0.
     */
    public void scoreRoom() {
        String json = new Gson().toJson(new RoomScoreRequest(showId, roomId));
        api.getRoomScore(json)
                .doOnSubscribe(this::addSubscribe)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<RealRsp<RoomScoreResponse>>() {
                    @Override
                    public void accept(RealRsp<RoomScoreResponse> rsp) throws Exception {
                        // The view is updated only when the response carries data; errors are
                        // ignored.
                        if (rsp.data != null) {
                            mView.onScoreUpdated(rsp);
                        }
                    }
                }, throwable -> {
                });
    }

    /**
     * Returns the raw wrapped level response for the caller to subscribe to; the request body is
     * an empty BannerRequest.
     */
    public Observable<RealRsp<UserLeveResponse>> getUserLevel() {
        if (api == null) {
            return null;
        }
        String json = new Gson().toJson(new BannerRequest());
        return api.getUserLevel(json)
                .doOnSubscribe(this::addSubscribe);
    }

    //定时刷新在线列表
    public void refreshAudience(int type) {
        // Loads room info and audience once right away, then the timer keeps reloading only the
        // audience list.
        loadRoomData(roomId, type);

        scheduleHeartbeat(new Consumer<Long>() {
            @Override
            public void accept(Long aLong) throws Exception {
                // Each tick fetches the first page with the same limit as the initial load; tick
                // errors are swallowed so one failed refresh does not stop the timer.
                getAudience(roomId, 0, type)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<RoomAudienceResponse>() {
                            @Override
                            public void accept(RoomAudienceResponse rsp) throws Exception {
                                if (rsp != null) {
                                    // Refreshed lists are delivered through onAudienceRemoved,
                                    // unlike the initial load which uses onAudienceUpdated.
                                    mView.onAudienceRemoved(rsp);
                                }
                            }
                        }, throwable -> {
                        });
            }
        });
    }

    /**
     * Turns a paid voice message from the message channel into a comment for the view, skipping
     * messages without user, voice or level data and messages sent by the logged-in user.
     */
    public void onPaidVoiceMessage(PlainData plainData) {
        // The try block also turns a failed uid parse or a null user when reading the level into a
        // printed stack trace instead of a crash.
        try {
            UserModel user = plainData.getUser();
            Audio audio = plainData.getVoice();
            LevelBean level = plainData.getUser().getLevel();
            if (user == null || audio == null || level == null) {
                return;
            }
            // When no user id is stored the own-message check is skipped and every sender's
            // message is shown.
            if (!TextUtils.isEmpty(UserInfoManager.getUserId(appContext))
                    && user.getUid() == Long.valueOf(UserInfoManager.getUserId(appContext))) {
                return;
            }

            // The 0 and the live_voice_danmu_payed tag are fixed for every paid voice comment, and
            // the message id is passed on with it; this path shows the comment but does not play
            // the clip.
            Comment comment = Comment.buildAudioPayComment(user.getUid(), user.getNickname(),
                    0, audio.getUrl(),
                    audio.getDuration(), level.getVal(), audio.getMd5(), "live_voice_danmu_payed", plainData.getUhMsgId());
            mView.onCommentReceived(comment);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a voice gift as a paid audio comment unless the logged-in user sent it, and plays the
     * clip in both cases.
     */
    public void onVoiceGift(VoiceGiftBean gift) {
        if (gift == null) {
            return;
        }
        VoiceGiftBean.Voice voice = gift.getVoice();
        if (voice == null) {
            return;
        }
        // The sender id is compared as a string, so when no user id is stored the comment is
        // always shown.
        if (!String.valueOf(gift.getUserId()).equals(UserInfoManager.getUserId(appContext))) {
            Comment comment = Comment.buildAudioPayComment(gift.getUserId(), gift.getUserName(),
                    0, voice.getUrl(),
                    voice.getDuration(), gift.getLevel(), voice.getMd5(), "live_voice_danmu_payed", gift.getUnMsgId());
            mView.onCommentReceived(comment);
        }
        playVoice(voice);
    }

    /**
     * Uploads a recorded clip, then sends it as a voice danmaku in the current room; both success
     * and failure reset the view and unmute the video.
     */
    public void sendVoiceDanmu(boolean paid, String filePath, float dur, int duration, String text) {
        uploadAudio(LiveConfig.getUploadUrl(), filePath, duration, dur)
                .subscribeOn(Schedulers.io())
                .flatMap(new Function<RealRsp<UploadAudioResponse>, Observable<RealRsp<DanmuAudioResponse>>>() {
                    @Override
                    public Observable<RealRsp<DanmuAudioResponse>> apply(RealRsp<UploadAudioResponse> rsp) throws Exception {
                        return checkUploadResult(rsp);

                    }

                    private Observable<RealRsp<DanmuAudioResponse>> checkUploadResult(RealRsp<UploadAudioResponse> rsp) throws Exception {
                        // Only an upload response whose code equals A0000 moves on; any other code
                        // or a null wrapper becomes an error handled by onDanmuError.
                        if (rsp == null || !"A0000".equals(rsp.code)) {
                            return Observable.error(new IllegalArgumentException("data error"));
                        }
                        // The danmaku uses the server's URI and file MD5 from the upload response
                        // and the same half-up rounding of dur as uploadAudio, so 2.5 seconds
                        // becomes 3.
                        return sendDanmuAudio(roomId, text, rsp.data.getUri(), (int) (dur + 0.5F), rsp.data.getFile_md5());
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<RealRsp<DanmuAudioResponse>>() {
                    @Override
                    public void accept(RealRsp<DanmuAudioResponse> rsp) throws Exception {
                        onDanmuSent(rsp);
                    }

                    // The success event always logs LiveConfig's high voice price, whether paid is
                    // true or false.
                    private void onDanmuSent(RealRsp<DanmuAudioResponse> rsp) throws Exception {
                        mView.onReset();
                        VideoPlayerManager.getInstance().setMute(false);
                        mView.onDanmuAudio(rsp, text);
                        RoomLog.eventWithExtra("stream_audio_success", paid ? "paid" : "normal", anchorUid, showId, roomId, "price",
                                LiveConfig.getVoicePriceHigh());
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        onDanmuError(throwable);
                    }

                    private void onDanmuError(Throwable throwable) throws Exception {
                        mView.onReset();
                        VideoPlayerManager.getInstance().setMute(false);
                        // Only CodeThrowable errors reach the view; other errors such as network
                        // failures only reset it and are logged.
                        if (throwable instanceof CodeThrowable) {
                            CodeThrowable codeThrowable = (CodeThrowable) throwable;
                            // Code W0001 logs the credit page event with the current ids and calls
                            // onFinished instead of showing the error message.
                            if ("W0001".equals(codeThrowable.code)) {
                                VideoPlayerManager.getInstance().setMute(false);
                                StreamClickEvent.create().setEventType("stream_credit_page_show")
                                        .setSource(LogKey.STREAM_ADD_CREDIT_CLK_SOURCE.pop_up.toString())
                                        .setRoomId(roomId)
                                        .setAuthorId(anchorUid)
                                        .setShowId(showId)
                                       .send()
                                ;
                                mView.onFinished();
                            }else {
                                // The empty-string prefix makes a null message appear as the text
                                // null rather than passing null to the view.
                                mView.onStateChanged("" + codeThrowable.getMessage(), false);
                            }
                        }
                        // The failure event is logged for every error, after any view handling
                        // above.
                        RoomLog.eventWithExtra("stream_audio_fail", paid ? "paid" : "normal", anchorUid, showId, roomId, "price", null);
                    }
                });
    }

    /**
     * Only clears the activity kept by LoginManager2; the subscriptions and the audience timer are
     * not touched here.
     */
    public void releaseSession() {
        LoginManager2.getInstance().clearActivity();
    }
}
