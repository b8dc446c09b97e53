/*
 * Runs one room session of a live quiz game: matching, joining, playing rounds and leaving.
 * fetchRoomInfo builds the current user and asks the server for a room. match records the room and
 * the player list. prepare then connects the MQTT client and joins the voice channel as audience.
 * After that, server messages drive everything through the callback's messageArrived, which
 * updates members, rounds and timers and calls the attached Action view. Outgoing commands all go
 * through msg, which serializes a CommonMessage with Gson and publishes it on the room's pub_chan;
 * this needs roomResponse, self and the client to be set first.
 */
package com.zalretor.android.jarvis;

import android.os.Environment;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.gson.Gson;
import com.zalretor.android.foundation.speedy.Speedy;
import com.zalretor.android.foundation.ticket.TicketManager;
import com.zalretor.android.jarvis.audio.IdlePlayStateListener;
import com.zalretor.android.jarvis.audio.PlayerSingleton;
import com.zalretor.android.jarvis.base.BasePresenter;
import com.zalretor.android.jarvis.login.UserManager;
import com.zalretor.android.lib.jarvis.CommonMessage;
import com.zalretor.android.lib.jarvis.DateUtil;
import com.zalretor.android.lib.jarvis.agora.LiveEventHandler;
import com.zalretor.android.lib.jarvis.agora.LiveManager;
import com.zalretor.android.lib.jarvis.agora.LiveSession;
import com.zalretor.android.lib.jarvis.api.AllWrongResponse;
import com.zalretor.android.lib.jarvis.api.AnswerResponse;
import com.zalretor.android.lib.jarvis.api.AudioResponse;
import com.zalretor.android.lib.jarvis.api.ChatResponse;
import com.zalretor.android.lib.jarvis.api.CheckResponse;
import com.zalretor.android.lib.jarvis.api.GetMicResponse;
import com.zalretor.android.lib.jarvis.api.IdiomBean;
import com.zalretor.android.lib.jarvis.api.QuestionResponse;
import com.zalretor.android.lib.jarvis.api.RoomApi;
import com.zalretor.android.lib.jarvis.api.RoomResponse;
import com.zalretor.android.lib.jarvis.api.UploadResponse;
import com.zalretor.android.lib.jarvis.api.UserBean;
import com.zalretor.android.lib.jarvis.message.impl.MQTTClient;
import com.zalretor.android.lib.jarvis.message.impl.MessageClientCallback;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 房间主管，管连接和连接过程的所有事情，包括匹配、加入房间、游戏中，退出房间。
 */
public final class RoomManager extends BasePresenter<RoomManager.Action> {


    /**
     * Every live-channel callback here is a no-op. prepare registers an instance with LiveManager
     * and destroy removes it, so channel events are received but ignored.
     */
    private static class _LiveEventHandler implements LiveEventHandler {

        @Override
        public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
        }

        @Override
        public void onError(int err) {

        }

        @Override
        public void onUserJoined(int uid, int elapsed) {

        }

        @Override
        public void onUserOffline(int uid, int reason) {

        }

        @Override
        public void onConnectionLost() {

        }

        @Override
        public void onConnectionInterrupted() {

        }

        @Override
        public void onStreamMessage(int uid, int streamId, byte[] data) {

        }

        @Override
        public void onStreamMessageError(int uid, int streamId, int error, int missed, int cached) {

        }

        @Override
        public void onAudioVolume(int vol) {

        }
    }

    /**
     * Null until match has run, that is, until fetchRoomInfo has received the server's room.
     */
    public RoomResponse getRoomResponse() {
        return roomResponse;
    }

    @Override
    public void attachView(Action view) {
        super.attachView(view);
    }

    /**
     * Null until match finds the logged-in user's uid in the room's user list.
     */
    public UserBean getSelf() {
        return self;
    }

    /**
     * Waits one second, then plays the clip URL taken from the last "audio" message on the main
     * thread. It is started only when round 1 arrives.
     */
    private void playOpenSound() {
        Observable.just(0)
                .delay(1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Integer>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addSubscribe(d);
                    }

                    @Override
                    public void onNext(Integer integer) {
                        // Needs an "audio" message to have been stored already; if none has
                        // arrived, getAudioResponse() is null and this throws inside onNext.
                        String path = getAudioResponse().getData().getAudio();
                        PlayerSingleton.getInstance().play(path, new IdlePlayStateListener());
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Handle of the pending delayed submit started by answer. It is kept so that shutdownAnswer
     * can cancel it before it fires.
     */
    private Disposable answerTask;
    /**
     * True only between answer starting and the timer firing, failing or being cancelled.
     * shutdownAnswer checks it together with answerTask.
     */
    private boolean isAnswering;

    /**
     * Opens the mic and starts recording, then schedules submitAnswer for the end of the server's
     * answer countdown. It is called only when this client holds the mic.
     */
    private void answer(GetMicResponse getMicResponse) {
        LiveManager.getInstance().mute(false);
        LiveManager.getInstance().record(true);
        isAnswering = true;
        // The delay is the countdown in ms minus 500, floored at 0. A count-down of 5 gives 4500
        // ms, and 0 gives 0 ms, so the submit fires half a second before the server's deadline.
        Observable.just(0).delay(Math.max(getMicResponse.getData().getAnswer_count_down() * 1000 - 500, 0), TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Integer>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addSubscribe(d);
                        // Stored so that answerNow or gameClose can dispose the timer early.
                        answerTask = d;
                    }

                    @Override
                    public void onNext(Integer integer) {
                        answerTask = null;
                        isAnswering = false;
                        submitAnswer();
                    }

                    @Override
                    public void onError(Throwable e) {
                        answerTask = null;
                        isAnswering = false;
                        handleError(e);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Stops recording before uploading so that raw.pcm holds the finished take, then mutes the mic
     * and tells the view to leave recording mode.
     */
    private void submitAnswer() {
        LiveManager.getInstance().record(false);
        LiveManager.getInstance().mute(true);
        uploadAudio();
        mView.stopRecording();
    }

    /**
     * Builds a fresh Retrofit client on each call against JarvisApplication.getApiUrl() and posts
     * the recorded PCM as multipart. On success it forwards the returned file path to the room as
     * the answer; on failure it only prints the stack trace.
     */
    private void uploadAudio() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(JarvisApplication.getApiUrl())
                .client(new OkHttpClient())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        RoomApi roomApi = retrofit.create(RoomApi.class);
        // Reads the file that LiveManager's recording is expected to have written to the root of
        // external storage.
        File file = new File(Environment.getExternalStorageDirectory(), "raw.pcm");
        RequestBody file_pcm = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        MultipartBody.Part pcmPart = MultipartBody.Part.createFormData("file", file.getName(), file_pcm);
        // The token, room id and current round are sent as strings, so getCurRound needs at least
        // one round or this throws.
        roomApi.uploadAudio(TicketManager.get().fetchToken().getToken(), pcmPart, "" + roomResponse.getRoom_id(), "" + getCurRound().getRound(), "0")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<UploadResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addSubscribe(d);
                    }

                    @Override
                    public void onSuccess(UploadResponse uploadResponse) {
                        // The answer reaches the other players only after the upload succeeds, as
                        // a "quiz"/"answer" message that carries the server file path.
                        msg(MESSAGE_FPATH, uploadResponse.getFpath());
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }
                });
    }

    /**
     * Every error routed here ends with the view's error callback, including failures inside
     * messageArrived and sendMessage.
     */
    private void handleError(Throwable e) {
        e.printStackTrace();
        Log.e("jarvis msg", "error", e);
        mView.error();
    }

    public void sendChat(String text) {
        msg(MESSAGE_TEXT, text);
    }

    /**
     * Lets the player finish early. It submits only when shutdownAnswer actually cancelled a
     * pending timer, so the upload cannot run twice.
     */
    public void answerNow() {
        if (shutdownAnswer()) {
            submitAnswer();
        }
    }

    /**
     * Returns true only when a timer is pending, not yet disposed and an answer is in progress. It
     * clears both flags so a later timer event cannot submit again. In every other case it does
     * nothing and returns false.
     */
    public boolean shutdownAnswer() {
        if (answerTask != null && !answerTask.isDisposed() && isAnswering) {
            answerTask.dispose();
            answerTask = null;
            isAnswering = false;
            return true;
        }
        return false;
    }

    @NonNull
    private List<UserBean> members = new ArrayList<>(6);
    /**
     * Rounds in arrival order. Only rounds with an increasing round number are appended, and the
     * last element is the current round.
     */
    public List<QuestionResponse.RoundDataBean> curRound = new ArrayList<>();
    private LiveEventHandler liveEventHandler;
    private RoomResponse roomResponse;
    private MQTTClient client;
    private UserBean self;
    private QuestionResponse firstRound;
    private AudioResponse audioResponse;
    /**
     * Set by "game_start"; once true, matchCountdown stops ticking and stops cancelling.
     */
    private boolean gameStart;
    /**
     * Zero until "game_start" sets it to the end of the game in epoch ms. cancelMatch uses a
     * non-zero value to decide whether to announce quit_room.
     */
    private long endTime;
    /**
     * Set once the match countdown has cancelled the match, so later ticks do nothing.
     */
    private boolean shutDown;

    /**
     * Records the server's room, picks out the current user and replaces the member list. It then
     * points LiveManager at this room's session, with the user's uid as member id and the room id
     * as session id.
     */
    public void match(RoomResponse response) {
        roomResponse = response;
        List<UserBean> list = response.getUsers();
        // The room must contain the logged-in uid; otherwise self keeps its previous value, which
        // is null on a first call, and self.getUid() below throws.
        for (UserBean user : list) {
            if (user.getUid() == UserManager.get().getGameUserInfo().uid) {
                self = user;
                break;
            }
        }

        LiveSession session = new LiveSession();
        session.memberId = self.getUid();
        session.sessionId = roomResponse.getRoom_id();
        updateRoomMember(list);
        LiveManager.getInstance().setSession(session);
    }

    /**
     * Creates a new MQTT client and zips its init with joining the voice channel as audience. The
     * result is true only if both report true. On success it subscribes to room messages,
     * announces join_room and starts the 10-second match countdown. On failure it reports the
     * error to the view.
     */
    private SingleSource<Boolean> prepare() {
        client = new MQTTClient();
        final long uid = self.getUid();
        // This is numeric addition, not string concatenation. For example, uid 100 and room 20
        // with a clock of 5000 ms give client id "5120". The clock term varies the id between
        // connects.
        long clientId = uid + roomResponse.getRoom_id() + System.currentTimeMillis();
        return client
                .init(roomResponse, clientId + "")
                .zipWith(new SingleSource<Boolean>() {
                    @Override
                    public void subscribe(SingleObserver<? super Boolean> observer) {
                        int state = LiveManager.getInstance().joinAsAudience(LiveManager.getInstance().getLiveSession(), null, uid);
                        // A join state of -2 fails the zipped Single; any other value counts as
                        // joined.
                        if (state == -2) {
                            observer.onError(new Throwable("-2"));
                        } else {
                            observer.onSuccess(true);
                        }
                        // The listener is registered after the result has been emitted, and it is
                        // registered even when the join failed.
                        liveEventHandler = new _LiveEventHandler();
                        LiveManager.getInstance().registerListener(liveEventHandler);
                    }
                }, new BiFunction<Boolean, Boolean, Boolean>() {
                    @Override
                    public Boolean apply(Boolean mqttReady, Boolean audienceJoined) throws Exception {
                        return mqttReady && audienceJoined;
                    }
                })
                .doOnSuccess(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean ready) throws Exception {
                        // The callback is registered before join_room is sent, so replies to the
                        // join are not missed.
                        client.registerCallback(callback);
                        msg(MESSAGE_JOIN_ROOM, null);
                        matchCountdown();
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        handleError(throwable);
                    }
                });
    }

    /**
     * Builds a UserBean from the logged-in profile and the current ticket token on an io thread.
     * It then runs match request, match() and prepare() in sequence, so each step sees the state
     * the previous one set. It emits true when the room is connected and errors if any step fails.
     */
    public Single<Boolean> fetchRoomInfo() {
        return Single.create(new SingleOnSubscribe<UserBean>() {
            @Override
            public void subscribe(SingleEmitter<UserBean> e) throws Exception {
                UserBean user = new UserBean();
                user.setScreen_name(UserManager.get().getGameUserInfo().nickname);
                user.setAvatar(UserManager.get().getGameUserInfo().avatar_url);
                user.setUid(UserManager.get().getGameUserInfo().uid);
                user.token = TicketManager.get().fetchToken().getToken();
                e.onSuccess(user);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .flatMap(new Function<UserBean, SingleSource<RoomResponse>>() {
                    @Override
                    public SingleSource<RoomResponse> apply(UserBean user) throws Exception {
                        // Only the token is sent; the other UserBean fields filled above are not
                        // used by this request.
                        return Speedy.get().appendObservalApi(RoomApi.class).match(user.token);
                    }
                }).map(new Function<RoomResponse, RoomResponse>() {
                    @Override
                    public RoomResponse apply(RoomResponse roomResponse) throws Exception {
                        // Has side effects: it stores roomResponse, self and members, which
                        // prepare and msg rely on.
                        RoomManager.this.match(roomResponse);
                        return roomResponse;
                    }
                })
                .flatMap(new Function<RoomResponse, SingleSource<Boolean>>() {
                    @Override
                    public SingleSource<Boolean> apply(RoomResponse roomResponse) throws Exception {
                        return prepare();
                    }
                });
    }

    /**
     * Ticks once per second and shows the view a countdown from 10 to 1. If the game has not
     * started by the tenth tick, it cancels the match, closes the screen and reports a timeout.
     */
    private void matchCountdown() {
        Observable.interval(1, TimeUnit.SECONDS)
                .takeUntil(new Predicate<Long>() {

                    @Override
                    public boolean test(Long aLong) throws Exception {
                        // interval emits 0, 1, 2 and so on, and takeUntil passes the first value
                        // above 10 before completing, so ticks 0 to 11 reach onNext.
                        return aLong > 10;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addSubscribe(d);
                    }

                    @Override
                    public void onNext(Long aLong) {
                        // Ticks after the game starts or after cancelling are ignored, so tick 11
                        // never shows -1 once tick 10 has cancelled.
                        if (!shutDown && !gameStart) {
                            // Tick 10 arrives about 11 seconds after subscribing; ticks 0 to 9
                            // show 10 down to 1.
                            if (10 - aLong == 0) {
                                shutDown = true;
                                cancelMatch()
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new SingleObserver<RoomResponse>() {
                                            @Override
                                            public void onSubscribe(Disposable d) {
                                                addSubscribe(d);
                                            }

                                            @Override
                                            public void onSuccess(RoomResponse roomResponse) {
                                                mView.onBackPressed();
                                                mView.matchTimeout();
                                            }

                                            @Override
                                            public void onError(Throwable e) {
                                                e.printStackTrace();
                                            }
                                        });
                            } else {
                                // For example, tick 3 shows 7 seconds left.
                                mView.countDown((int) (10 - aLong));
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    public void rob() {
        msg(MESSAGE_ROB, null);
    }

    /**
     * Local command ids that msg maps to command/param pairs: rob becomes quiz/req_mic, fpath
     * becomes quiz/answer, text becomes msg/text, and join, ready and quit become cmd/join_room,
     * cmd/ready and cmd/quit_room.
     */
    private static final int MESSAGE_ROB = 1;
    private static final int MESSAGE_FPATH = 2;
    private static final int MESSAGE_TEXT = 3;
    private static final int MESSAGE_JOIN_ROOM = 5;
    private static final int MESSAGE_READY = 6;
    private static final int MESSAGE_QUIT_ROOM = 7;

    /**
     * Builds the payload for the given command id with room id and own uid, plus round, file path
     * or chat text where needed, and publishes it as JSON. An id not handled by the switch still
     * sends a CommonMessage with no command or data set.
     */
    public void msg(int cmdId, Object data) {
        CommonMessage message = new CommonMessage();

        switch (cmdId) {
            case MESSAGE_ROB:
                message.setCommand("quiz");
                message.setParam("req_mic");
                CommonMessage.JoinRoomDataBean robDataBean = new CommonMessage.JoinRoomDataBean();
                // The rob and fpath cases read the current round, so they need at least one
                // question round already received.
                robDataBean.setRound(getCurRound().getRound());
                robDataBean.setRoom_id(roomResponse.getRoom_id() + "");
                robDataBean.setUid(self.getUid());
                message.setData(robDataBean);
                break;
            case MESSAGE_FPATH:
                message.setCommand("quiz");
                message.setParam("answer");
                CommonMessage.JoinRoomDataBean dataBean = new CommonMessage.JoinRoomDataBean();
                dataBean.setRound(getCurRound().getRound());
                dataBean.setRoom_id(roomResponse.getRoom_id() + "");
                dataBean.setUid(self.getUid());
                dataBean.setFpath((String) data);
                message.setData(dataBean);
                break;
            case MESSAGE_TEXT:
                message.setCommand("msg");
                message.setParam("text");
                CommonMessage.JoinRoomDataBean msgDataBean = new CommonMessage.JoinRoomDataBean();
                msgDataBean.setRoom_id(roomResponse.getRoom_id() + "");
                msgDataBean.setUid(self.getUid());
                msgDataBean.setContent((String) data);
                message.setData(msgDataBean);
                break;
            case MESSAGE_JOIN_ROOM:
                message.setCommand("cmd");
                message.setParam("join_room");
                CommonMessage.JoinRoomDataBean joinRoomDataBean = new CommonMessage.JoinRoomDataBean();
                joinRoomDataBean.setRoom_id(roomResponse.getRoom_id() + "");
                joinRoomDataBean.setUid(self.getUid());
                message.setData(joinRoomDataBean);
                break;
            case MESSAGE_READY:
                message.setCommand("cmd");
                message.setParam("ready");
                CommonMessage.JoinRoomDataBean readyDataBean = new CommonMessage.JoinRoomDataBean();
                readyDataBean.setRoom_id(roomResponse.getRoom_id() + "");
                readyDataBean.setUid(self.getUid());
                message.setData(readyDataBean);
                break;
            case MESSAGE_QUIT_ROOM:
                message.setCommand("cmd");
                message.setParam("quit_room");
                CommonMessage.JoinRoomDataBean quitRoomDataBean = new CommonMessage.JoinRoomDataBean();
                quitRoomDataBean.setRoom_id(roomResponse.getRoom_id() + "");
                quitRoomDataBean.setUid(self.getUid());
                message.setData(quitRoomDataBean);
                break;
        }
        // A new Gson is created for each message; failures while publishing are handled inside
        // sendMessage.
        sendMessage(new Gson().toJson(message));
    }


    /**
     * Formats the time left until the game's end. For example, 65000 ms remaining is passed as
     * 65000; before game_start endTime is 0, which gives a large negative span.
     */
    public String getEndTimeText() {
        return DateUtil.getTimeStrByMillsecond((int) (endTime - System.currentTimeMillis()));
    }

    /**
     * Registered on the MQTT client in prepare. It dispatches each room message by its JSON
     * "param" field and updates local state before calling the view.
     */
    MessageClientCallback callback = new MessageClientCallback() {

        @Override
        public void connectionLost(Throwable cause) {
        }

        @Override
        public void messageArrived(String topic, Object message) {
            try {
                // Payloads are expected to be JSON strings; a non-String or malformed message is
                // caught below and reported as an error.
                String msg = (String) message;
                String param = new JSONObject(msg).optString("param");
                switch (param) {
                    case "audio":
                        // Kept for later: showFirst passes it on and playOpenSound reads the clip
                        // URL from it.
                        audioResponse = new Gson().fromJson(msg, AudioResponse.class);
                        break;
                    case "join_room":
                        // Duplicate joins are ignored by addRole, but the view is still refreshed.
                        CheckResponse checkResponse = new Gson().fromJson(msg, CheckResponse.class);
                        addRole(checkResponse.getData().getUser());
                        mView.newMember(members);
                        break;
                    case "quit_room":
                        QuitRoomResponse quitRoomResponse = new Gson().fromJson(msg, QuitRoomResponse.class);
                        // Removal goes by UserBean equality, so the decoded user must compare
                        // equal to the stored member.
                        members.remove(quitRoomResponse.getData().getUser());
                        mView.newMember(getMembers());
                        mView.updatePlayMember(getMembers());
                        break;
                    case "game_check":
                        // The server's readiness check is answered automatically with a ready
                        // command.
                        msg(MESSAGE_READY, null);
                        break;
                    case "game_start":
                        // The room duration is given in seconds; for example, 300 sets endTime to
                        // now plus 300000 ms. Multiplying by 1000L keeps the arithmetic in long.
                        endTime = System.currentTimeMillis() + roomResponse.getRoom_duration() * 1000L;
                        mView.gameStart();
                        gameStart = true;
                        // Sorts the shared list in place before the view shows the player order.
                        Collections.sort(getMembers());
                        mView.updatePlayMember(getMembers());
                        break;
                    case "question":
                        QuestionResponse response = new Gson().fromJson(msg, QuestionResponse.class);
                        int round = response.getData().getRound();
                        // Round 0 with a zero count-down is treated as the intro question. It is
                        // relabelled round -1, kept as firstRound, shown with the room and audio,
                        // and is not added to curRound. The early return also skips hideStart and
                        // micPrepared.
                        if (round == 0 && response.getData().getCount_down() == 0) {
                            response.getData().setRound(-1);
                            firstRound = response;
                            mView.showFirst(roomResponse, firstRound.getData(), audioResponse);
                            return;
                        }
                        // A round is appended only if it is newer than the last one. A repeated or
                        // older round number skips the append and newQuiz but still reaches
                        // hideStart and micPrepared.
                        if (curRound.isEmpty() || getCurRound().getRound() < round) {
                            startGame(response);
                            Collections.sort(getMembers());
                            mView.updatePlayMember(getMembers());
                            mView.newQuiz(response.getData());
                            if (response.getData().getRound() == 1) {
                                // The opening sound plays only once, when round 1 is first
                                // appended.
                                playOpenSound();
                            }
                        }
                        mView.hideStart();
                        mView.micPrepared(response.getData());
                        break;
                    case "get_mic":
                        GetMicResponse getMicResponse = new Gson().fromJson(msg, GetMicResponse.class);
                        // 抢不抢到
                        mView.getMic(getMicResponse);
                        // The view is told at once who got the mic; recording starts one second
                        // later, and only the holder begins answering.
                        Single.just(getMicResponse)
                                .delay(1, TimeUnit.SECONDS)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new SingleObserver<GetMicResponse>() {
                                    @Override
                                    public void onSubscribe(Disposable d) {
                                        addSubscribe(d);
                                    }

                                    @Override
                                    public void onSuccess(GetMicResponse getMicResponse) {
                                        mView.startRecording(getMicResponse);
                                        // 无论你现在是围观群众，还是抢到麦的人，都先等待开抢的时间，如果你有麦，这个时间你就先准备好答案
                                        if (RoomManager.isSelf(getMicResponse.getData().getUser())) {
                                            answer(getMicResponse);
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        handleError(e);
                                    }
                                });
                        break;
                    case "result":
                        // 回答结果
                        AnswerResponse answerResponse = new Gson().fromJson(msg, AnswerResponse.class);
                        // Only a right answer changes scores; a wrong one is just shown as failed.
                        if (answerResponse.getData().getIs_right() == 1) {
                            //新的值
                            UserBean anser = answerResponse.getData().getUser();
                            List<UserBean> list = RoomManager.this.members;
                            List<UserBean> newList = new ArrayList<>();
                            // The copy holds the same UserBean objects, so incrementing roomRank
                            // on it changes the member in the members list as well.
                            newList.addAll(list);
                            // If the answerer is not among the members, indexOf returns -1 and get
                            // throws. The outer catch then reports it through handleError.
                            newList.get(newList.indexOf(anser)).roomRank++;
                            Collections.sort(getMembers());
                            mView.updatePlayMember(getMembers());
                            mView.showRight(answerResponse);
                            mView.showWinner(answerResponse);
                            break;
                        } else {
                            mView.showFailed(answerResponse);
                        }
                        break;
                    case "all_wrong":
                        AllWrongResponse allWrongResponse = new Gson().fromJson(msg, AllWrongResponse.class);
                        // The answer words are read defensively; any missing part leaves words
                        // null and the branch shows nothing.
                        List<IdiomBean.WordsBean> words = null;
                        try {
                            words = allWrongResponse.getData().getRight_idiom().getWords();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (words != null) {
                            mView.showWinner(null);
                            mView.allWrong(allWrongResponse);
                        }
                        break;
                    case "game_over":
                        // Reaching the last round counts as a full game (bingo); an earlier end is
                        // shown as a timeout. Either way the game is closed three seconds later.
                        if (getCurRound().getRound() == roomResponse.getTotal_round()) {
                            mView.bingo();
                        } else {
                            mView.timeoutEnd();
                        }
                        Observable.just(0)
                                .delay(3, TimeUnit.SECONDS)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribeOn(Schedulers.io())
                                .subscribe(new Observer<Integer>() {
                                    @Override
                                    public void onSubscribe(Disposable d) {
                                        addSubscribe(d);
                                    }

                                    @Override
                                    public void onNext(Integer integer) {
                                        gameClose();
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        e.printStackTrace();
                                    }

                                    @Override
                                    public void onComplete() {

                                    }
                                });
                        break;
                    case "text":
                        ChatResponse chatResponse = new Gson().fromJson(msg, ChatResponse.class);
                        // Only chat messages of type 0 are shown as comments.
                        if (chatResponse.getData().getMsg_type() == 0) {
                            mView.showComment(chatResponse.getData());
                        }
                        break;
                    case "surprise":
                        mView.surprise();
                        // The surprise screen is shown for three seconds before the view's
                        // game-over.
                        Observable.just(0)
                                .delay(3, TimeUnit.SECONDS)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribeOn(Schedulers.io())
                                .subscribe(new Observer<Integer>() {
                                    @Override
                                    public void onSubscribe(Disposable d) {
                                        addSubscribe(d);
                                    }

                                    @Override
                                    public void onNext(Integer integer) {
                                        mView.gameOver();
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        e.printStackTrace();
                                    }

                                    @Override
                                    public void onComplete() {

                                    }
                                });
                        break;
                    case "timeout":
                        mView.timeout();
                        break;
                }
            } catch (Exception e) {
                // Any exception in dispatch, such as a bad cast or a missing field, is printed and
                // passed to handleError.
                e.printStackTrace();
                handleError(e);
            }
        }

        @Override
        public void deliveryComplete(Object token) {
        }
    };

    /**
     * Appends the round's data; getCurRound then returns it.
     */
    private void startGame(QuestionResponse response) {
        curRound.add(response.getData());
    }

    /**
     * Uses UserBean equality, so a user that is already present is not added twice.
     */
    public void addRole(UserBean bean) {
        if (!members.contains(bean)) {
            members.add(bean);
        }
    }

    /**
     * Clears first, so the list mirrors the given users in order with duplicates dropped.
     */
    public void updateRoomMember(List<UserBean> beans) {
        members.clear();
        for (UserBean user : beans) {
            addRole(user);
        }
    }

    /**
     * Returns the newest round; throws IndexOutOfBoundsException when no round has arrived.
     */
    public QuestionResponse.RoundDataBean getCurRound() {
        return curRound.get(curRound.size() - 1);
    }

    /**
     * Tears down the live channel and the MQTT client. After this, client is null, so a later send
     * fails inside sendMessage and is reported through handleError.
     */
    private void destroy() {
        if (liveEventHandler != null) {
            LiveManager.getInstance().removeListener(liveEventHandler);
        }
        LiveManager.getInstance().destroy();
        if (client != null) {
            client.destroy();
            client = null;
        }
    }

    /**
     * Publishes on the room's pub_chan; any failure, including a null client or room, is printed
     * and passed to handleError.
     */
    private void sendMessage(String msgStr) {
        try {
            client.sendMessage(msgStr, roomResponse.getPub_chan());
        } catch (Exception e) {
            e.printStackTrace();
            handleError(e);
        }
    }

    /**
     * Compares the given user's uid with the logged-in profile, so it works before match has set
     * self.
     */
    public static boolean isSelf(UserBean user) {
        return user.getUid() == UserManager.get().getGameUserInfo().uid;
    }

    /**
     * Announces quit_room only once the game has started. It requires non-zero room and self uids,
     * then asks the server to cancel the match and destroys the connections. The request runs on
     * io, and the result is delivered on the main thread.
     */
    public Single<RoomResponse> cancelMatch() {
        Single<RoomResponse> single = Single.create(new SingleOnSubscribe<RoomResponse>() {
            @Override
            public void subscribe(SingleEmitter<RoomResponse> e) throws Exception {

                try {
                    // 游戏开始后才发退出房间消息
                    if (endTime > 0) {
                        msg(MESSAGE_QUIT_ROOM, null);
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                // Without a room and a known self, the Single fails with "cancel match error" and
                // no server request or teardown takes place.
                if (roomResponse != null && roomResponse.getUid() != 0 && self != null && self.getUid() != 0) {
                    e.onSuccess(roomResponse);
                } else {
                    e.onError(new Throwable("cancel match error"));
                }
            }
        });

        return single.subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .flatMap(new Function<RoomResponse, SingleSource<RoomResponse>>() {
                    @Override
                    public SingleSource<RoomResponse> apply(RoomResponse roomResponse) throws Exception {
                        // The token, room id and own uid are sent as strings.
                        return Speedy.get().appendObservalApi(RoomApi.class)
                                .cancelMatch(
                                        TicketManager.get().fetchToken().getToken(),
                                        roomResponse.getRoom_id() + "",
                                        self.getUid() + "");
                    }
                })
                .map(new Function<RoomResponse, RoomResponse>() {
                    @Override
                    public RoomResponse apply(RoomResponse roomResponse) throws Exception {
                        // Teardown runs only after the server has answered successfully; on an
                        // error the connections stay open.
                        destroy();
                        return roomResponse;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    public AudioResponse getAudioResponse() {
        return audioResponse;
    }

    public boolean isGameStart() {
        return gameStart;
    }

    @NonNull
    public List<UserBean> getMembers() {
        return members;
    }

    /**
     * Mutes the mic and cancels any pending answer timer without uploading, then tells the view
     * the game is over.
     */
    void gameClose() {
        LiveManager.getInstance().mute(true);
        shutdownAnswer();
        mView.gameOver();
    }

    /**
     * View callbacks that this manager invokes as matching and game messages arrive.
     */
    public interface Action {

        void timeoutEnd();

        void bingo();

        void matchTimeout();

        void error();

        void gameStart();

        void onBackPressed();

        void updatePlayMember(List<UserBean> beans);

        void hideStart();

        void showFailed(AnswerResponse answerResponse);

        void waitResult();

        void showRight(AnswerResponse answerResponse);

        void micPrepared(QuestionResponse.RoundDataBean round);

        void stopRecording();

        void showFirst(RoomResponse roomResponse, QuestionResponse.RoundDataBean first, AudioResponse audioResponse);

        void gameOver();

        void newQuiz(QuestionResponse.RoundDataBean round);

        void newMember(List<UserBean> members);

        void getMic(GetMicResponse getMicResponse);

        void startRecording(GetMicResponse getMicResponse);

        void allWrong(AllWrongResponse response);

        void surprise();

        void volume(int volume);

        void countDown(int i);

        void showComment(ChatResponse.ChatBean comment);

        void showWinner(AnswerResponse takeAwayResponse);

        void timeout();
    }
}
