/*
 * Runs the anchor's live push screen. It reads the room, show id and push URL from the launching
 * intent, starts pushing the camera preview to that URL, and shows a 3-2-1 countdown over it. A
 * LiveRoomManager started with a LiveDataDispatcher routes room messages (comments, gifts, voice
 * messages, notices, lifecycle events) into the comment wrapper, the gift queue player and the
 * notice views. A WeakHandler reloads the top audience every 5 seconds, and streaming state
 * callbacks drive delayed restarts, a failure dialog or finishing. Closing goes through a confirm
 * dialog that opens the end screen, and onDestroy releases the views, players, connector and
 * pending handler work.
 */
package com.zalretor.live.business.pushstream.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvidor.lazymelon.commonlib.AppContextHolder;
import com.lorvidor.lazymelon.commonlib.UserInfoManager;
import com.lorvidor.lazymelon.commonlib.V8Log;
import com.lorvidor.lazymelon.commonlib.WeakHandler;
import com.lorvidor.lazymelon.uikit.app.BasePresenter;
import com.lorvidor.lazymelon.uikit.widget.toast.Toaster;
import com.lorvidor.lazymelon.util.AppInfoUtils;
import com.opensource.svgaplayer.SVGAImageView;
import com.qiniu.pili.droid.streaming.StreamingProfile;
import com.qiniu.pili.droid.streaming.StreamingState;
import com.zalretor.android.foundation.speedy.okhttp.RealRsp;
import com.zalretor.android.jarvis.R;
import com.zalretor.android.lib.AppManger;
import com.zalretor.gift.network.entity.GiftBean;
import com.zalretor.gift.network.entity.VoiceGiftBean;
import com.zalretor.gift.widget.GiftQueuePlayer;
import com.zalretor.gift.widget.GiftRootLayout;
import com.zalretor.live.adapter.comment.CommentWrapper;
import com.zalretor.live.adapter.comment.HolderManager;
import com.zalretor.live.business.GiftPriceComparator;
import com.zalretor.live.business.LiveMessageQueue;
import com.zalretor.live.business.pullstream.liveroom.LiveFloatingWindowManager;
import com.zalretor.live.business.pullstream.liveroom.LiveRoomManager;
import com.zalretor.live.business.pushstream.api.PushStreamApi;
import com.zalretor.live.log.RoomLog;
import com.zalretor.live.log.base.LiveLogEvent;
import com.zalretor.live.log.base.LogKey;
import com.zalretor.live.log.push.PushStreamLog;
import com.zalretor.live.log.push.StreamLogHelper;
import com.zalretor.live.network.entity.RoomAudienceResponse;
import com.zalretor.live.network.entity.RoomInfoResponse;
import com.zalretor.live.network.entity.RoomResponse;
import com.zalretor.live.network.entity.audio.Audio;
import com.zalretor.live.network.entity.live_msg.Comment;
import com.zalretor.live.network.entity.live_msg.LiveData;
import com.zalretor.live.network.entity.live_msg.PlainData;
import com.zalretor.live.network.entity.live_msg.UpdateParams;
import com.zalretor.live.network.entity.live_msg.UserModel;
import com.zalretor.live.network.entity.score.RoomScoreResponse;
import com.zalretor.live.network.entity.stream.IncomeResponse;
import com.zalretor.live.network.entity.user.LevelBean;
import com.zalretor.live.network.entity.user.UserActionRequest;
import com.zalretor.live.utils.ActivityFinisher;
import com.zalretor.live.utils.LiveConfig;
import com.zalretor.live.utils.LiveDataDispatcher;
import com.zalretor.live.utils.image.BitmapLoader;
import com.zalretor.live.player.VideoPlayerManager;
import com.zalretor.live.voice.comment.CommentVoicePlayer;
import com.zalretor.live.voice.player.AudioPlayListener;
import com.zalretor.live.voice.player.AudioPlayer;
import com.zalretor.live.widget.praise.PraiseView;
import com.zalretor.live.widget.user.AudienceCardManager;
import com.zalretor.live.widget.user.UserGroupLayout;
import com.zalretor.live.widget.user.contribute.ContributeRankDialog;
import com.zalretor.live.widget.user.notice.EnterRoomView;
import com.zalretor.live.widget.user.notice.NoticeView;
import com.zalretor.live.widget.user.star.StarView;
import com.zalretor.login.wechat.WXShareManager;
import com.zalretor.share.WxSharePopup.OnShareListener;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class LiveStreamPushActivity extends LiveStreamPushBaseActivity implements WeakHandler.WeakMessageListener {

    /**
     * Delivers delayed messages and runnables back to this activity through handleWeakMessage; the
     * audience refresh chain and the IOERROR restarts both run on it, and onDestroy clears what is
     * still pending.
     */
    private WeakHandler weakHandler = new WeakHandler(this);
    /**
     * The what code of the audience refresh message. handleWeakMessage treats only this value as a
     * refresh and reposts it on every tick, so one scheduled message becomes a refresh every 5
     * seconds.
     */
    private int refreshMessageWhat = 1;

    /**
     * Created and started in onCreate before initRoomData runs, because initRoomData sets its push
     * URL. Later it records the push state from logPushState and error ordinals from
     * onStreamingStateChanged, and onDestroy stops its upload.
     */
    private PushStreamLog pushLogger;

    /******************* 页面相关 ***********************/
    private GLSurfaceView glSurfaceView;
    private UserGroupLayout userGroupLayout;
    private RecyclerView commentRecycler;
    private TextView newCommentHint;
    private LinearLayout contributeLayout;
    private TextView contributeText;
    private TextView contributeTitle;
    private ViewStub cutdownStub;
    private View cutdownView;
    private GiftRootLayout giftRootLayout;
    private SVGAImageView svgaImageView;
    private NoticeView noticeView;
    private PraiseView praiseView;
    private EnterRoomView enterRoomView;


    /**
     * Read from the intent with a default of 0. Several handlers treat 0 as no show known and then
     * skip the audience cards, the score load or contribute updates.
     */
    private long showId;
    /**
     * Taken from the intent's RoomResponse. When it is 0, initRoomData skips setting room info on
     * the connector and skips the room info and score loads, but pushing still starts.
     */
    private long roomId;
    private String shareContent;
    private String shareTitle;
    private String pushStreamUrl;

    /**
     * Banner entrance created at the end of initRoomData over the content view. onWindow messages
     * pass their update params to it.
     */
    private LiveFloatingWindowManager liveRoomEntrance;

    /**
     * Builds the launch intent with the room, show id and push URL under the three keys that
     * initRoomData reads back. The room is read back with getSerializableExtra, so it travels as a
     * Serializable extra.
     */
    public static void start(Context context,
                             RoomResponse room,
                             long showId,
                             String pushStreamUrl) {

        Intent intent = new Intent(context, LiveStreamPushActivity.class);
        intent.putExtra(ANCHOR_KEY, room);
        intent.putExtra(SHOWID_KEY, showId);
        intent.putExtra(PUSH_STREAM_URL_KEY, pushStreamUrl);
        context.startActivity(intent);
    }

    // 业务逻辑
    private LiveMessageQueue businessHelper = new LiveMessageQueue();
    /**
     * Wraps the comment RecyclerView and the new-comment hint. Every message kind that shows a
     * chat line ends up in its append, from the dispatcher handlers and from onVoiceGift.
     */
    private CommentWrapper commentWrapper;

    /**
     * Room data from the intent. It supplies the cover, the share texts and URL, the room id and
     * the anchor uid that logging and sharing use.
     */
    private RoomResponse roomResponse;
    private String shareUrl;
    private String coverUrl;

    // 直播组件
    private LiveRoomManager liveRoomConnector;

    // 礼物相关
    private GiftQueuePlayer giftManager;
    /**
     * Condition added to the gift queue player in bindViews. It reports ready only while
     * AudioPlayer.isCurrentCached() is false, which is the same check playPaidVoice makes before
     * it starts a clip.
     */
    private GiftQueuePlayer.PlayCondition giftCondition = new GiftQueuePlayer.PlayCondition() {
        @Override
        public boolean isReady() {
            return !AudioPlayer.getInstance().isCurrentCached();
        }
    };

    /**
     * Intent extra keys shared by start and initRoomData. Renaming one side alone would make
     * initRoomData read null for the room and URL, or 0 for the show id.
     */
    private static final String ANCHOR_KEY = "anchor_key";
    private static final String SHOWID_KEY = "showId_key";
    private static final String PUSH_STREAM_URL_KEY = "pushStreamUrl_key";

    /**
     * Assigned in doOnSubscribe before the first tick arrives, so the tick handler can dispose the
     * interval once the countdown reaches zero.
     */
    Disposable countdownDisposable;

    /**
     * Count of consecutive IOERROR states. It is reset to 0 on STREAMING or when the failure
     * dialog is shown, and it allows at most 3 automatic restarts in a row.
     */
    private int streamErrorCount = 0;

    /**
     * Set in onPause so that the next onResume reloads room info once and finishes the screen if
     * the room state is 0.
     */
    private boolean needRefresh;

    /**
     * Set when a live_finish lifecycle message arrives. IOERROR restarts that are already
     * scheduled check it and skip restartStreaming once it is true.
     */
    private boolean liveEnded = false;

    /**
     * Wall-clock time in milliseconds of the latest STREAMING state, and 0 until the first one.
     * onStreamStatus measures the streaming time from it.
     */
    private long streamStartTime;

    /**
     * Returns the PushStreamApi singleton. Every request in this class casts mPresenter back to
     * PushStreamApi, so an override of providePresenter must keep returning that type.
     */
    @Override
    protected BasePresenter createPresenter() {
        return providePresenter();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.live_push_stream);

        // The connector must exist before bindViews, which hands it to CommentWrapper, and before
        // setupCallbacks starts it.
        liveRoomConnector = new LiveRoomManager(this);
        AudienceCardManager.getInstance().attach(this, getSupportFragmentManager());
        AudienceCardManager.getInstance().setWifiLiveAllowed(true);

        stopOnDestroy = true;

        // The logger must exist before initRoomData, which sets its push URL just before pushing
        // begins.
        pushLogger = new PushStreamLog();
        pushLogger.startUpload();

        // bindViews runs first because initRoomData needs glSurfaceView for startPushStream and
        // userGroupLayout for the room header and the audience list.
        bindViews();
        initRoomData();
    }

    /**
     * Finds the views, builds the comment wrapper and the gift queue player, and sizes the status
     * bar spacer. It then starts the countdown and registers the room message callbacks, so both
     * are running before initRoomData starts the push.
     */
    private void bindViews() {
        ((TextView) findViewById(R.id.watermark)).setText(AppInfoUtils.getWatermarkText(this));

        glSurfaceView = findViewById(R.id.glview_preview);
        userGroupLayout = findViewById(R.id.ugl_push_header);

        contributeLayout = findViewById(R.id.ll_contribute);
        contributeText = findViewById(R.id.tv_contribute);
        contributeTitle = findViewById(R.id.tv_contribute_title);

        cutdownStub = findViewById(R.id.vs_cutdown_time);
        commentRecycler = findViewById(R.id.rv_comment);
        enterRoomView = findViewById(R.id.enter_room_view);
        noticeView = findViewById(R.id.nv_notice);
        giftRootLayout = findViewById(R.id.giftRoot);
        giftRootLayout.init(this, findViewById(R.id.firstItemLayout), findViewById(R.id.lastItemLayout));
        svgaImageView = findViewById(R.id.iv_svga);
        praiseView = findViewById(R.id.pv_root);
        newCommentHint = findViewById(R.id.tv_new);
        // Takes liveRoomConnector, which is why onCreate builds the connector before calling
        // bindViews.
        commentWrapper = new CommentWrapper(commentRecycler, newCommentHint, liveRoomConnector);
        userGroupLayout.hideStarView();

        HolderManager.init();
        // Gifts are ordered by GiftPriceComparator. When a voice gift is shown, the listener calls
        // onVoiceGift, which posts its comment and plays its clip.
        giftManager = new GiftQueuePlayer(giftRootLayout, svgaImageView, new GiftQueuePlayer.OnGiftShownListener() {
            @Override
            public void onGiftShown(VoiceGiftBean gift) {
                LiveStreamPushActivity.this.onVoiceGift(gift);
            }
        }, new GiftPriceComparator());
        giftManager.addCondition(giftCondition);

        // 添加沉浸式 (占位)
        View statusBar = findViewById(R.id.statusbar_view);
        // Sets the placeholder's height to the status bar height, so the content laid out below it
        // starts under the status bar.
        int statusBarHeight = getStatusBarHeight();
        ViewGroup.LayoutParams params = statusBar.getLayoutParams();
        params.height = statusBarHeight;
        statusBar.setLayoutParams(params);

        enterRoomView.sendRefresh(3000);

        startCountdown();

        // The callbacks are registered here, before initRoomData sets room info on the connector.
        setupCallbacks();
    }

    /**
     * Starts the room connector with a dispatcher whose handlers turn each message kind into UI
     * updates. It also installs the click handler for the enter-room banner.
     */
    private void setupCallbacks() {
        // 直播间后台监听类
        liveRoomConnector.start(new LiveDataDispatcher() {
            @Override
            protected long getRoomId() {
                // Reports showId rather than roomId as the id. It is read on demand, so it returns
                // the value that initRoomData assigns after this registration.
                return showId;
            }

            @Override
            protected void onDanmu(LiveData msg, PlainData plain, boolean isVoice) {
                // Text path: gift messages may add a chat line, and they are always queued for
                // playback when their gift list is non-empty. Danmu and announcements only add a
                // chat line, and other types are dropped.
                if (!isVoice) {
                    // 新评论
                    if (TextUtils.equals(msg.getType(), "live_gift")) {
                        if (msg.getGiftBean() != null && !msg.getGiftBean().isEmpty()) {
                            // Only the first gift's only_effect flag decides. A value of 1
                            // suppresses the chat line, yet the whole list is still queued below.
                            if(((GiftBean) msg.getGiftBean().get(0)).getOnly_effect() == 1) {
                                // 不显示评论
                            } else {
                                // 显示评论
                                commentWrapper.append(msg.getComment());
                            }
                            giftManager.enqueueGifts(msg.getGiftBean());
                        }
                    } else if ("live_danmu".equals(msg.getType()) || "announcement".equals(msg.getType())) {
                        commentWrapper.append(msg.getComment());
                    }
                } else {
                    // for voice
                    Audio voice = plain.getVoice();
                    UserModel userModel = plain.getUser();

                    // Voice messages sent by the logged-in user are skipped. The non-empty check
                    // runs first because Long.valueOf throws on an empty id.
                    if (userModel != null && !TextUtils.isEmpty(UserInfoManager.getUserId(LiveStreamPushActivity.this))
                            && userModel.getUid() == Long.valueOf(UserInfoManager.getUserId(LiveStreamPushActivity.this))) {
                        // yourself. do nothing.
                        return;
                    }

                    if (userModel != null && voice != null) {
                        // A display_type other than 1 or 2, or type 1 from a user without a level,
                        // adds nothing. Both routes also need a non-null user and voice.
                        int display_type = plain.getDisplay_type();
                        // display_type 1 is free audio and, when the sender has a level, goes
                        // straight into the comment list.
                        // display_type 2 is paid, and its display_type_v2 decides the route.
                        if (display_type == 1 && userModel.getLevel() != null) {
                            // 免费音频
                            commentWrapper.append(
                                    Comment.buildCommonAudioComment(userModel.getUid(), userModel.getNickname(),
                                            userModel.getIcon(), voice.getUrl(), voice.getDuration(),
                                            voice.getMd5(), "live_voice_danmu",
                                            plain.getUhMsgId(), userModel.getLevel().getVal()));
                        } else if (display_type == 2) {
                            // 付费音频
                            if ("high".equals(plain.getDisplay_type_v2())) {
                                // High paid voices become voice gifts. They wait in the gift
                                // queue, and once one is shown onVoiceGift posts its comment and
                                // plays its clip.
                                VoiceGiftBean voiceGiftBean = PlainData.buildVoiceGift(plain);
                                if (giftManager != null) {
                                    giftManager.enqueueVoiceGift(voiceGiftBean);
                                }
                            } else {
                                // Other paid voices post a chat line at once and mark the message
                                // read, but nothing plays them here. A sender without a level adds
                                // nothing.
                                String elmName = "live_voice_danmu_payed";
                                if (userModel != null && voice != null) {
                                    LevelBean level = plain.getUser().getLevel();
                                    if (level != null) {
                                        Comment comment = Comment.buildAudioPayComment(userModel.getUid(), userModel.getNickname(), 0,
                                                voice.getUrl(), voice.getDuration(), level.getVal(), voice.getMd5(), elmName,
                                                plain.getUhMsgId());

                                        commentWrapper.append(comment);
                                        markMessageRead(plain.getUhMsgId());
                                    }
                                }
                            }
                        }
                    }
                }
            }

            @Override
            protected void onNumber(String type, long count) {
                // Contribute counts are ignored until the layout is bound and both ids are known,
                // so nothing changes while showId or roomId is 0.
                if (contributeLayout == null || showId == 0 || roomId == 0) {
                    return;
                }

                if ("contribute".equals(type)) {
                    // The layout is only revealed from INVISIBLE. If it is GONE, the count text is
                    // still updated but stays hidden.
                    if (contributeLayout.getVisibility() == View.INVISIBLE) {
                        contributeLayout.setVisibility(View.VISIBLE);
                    }
                    contributeText.setText(String.valueOf(count));
                }
            }

            @Override
            protected void onLifecycle(String type, long messageId) {
                // liveEnded is set first so that scheduled IOERROR restarts stop. The end screen
                // gets the message id and true, whereas confirmCloseLive passes showId and false.
                if (type.equals("live_finish")) {
                    liveEnded = true;
                    PushStreamOverActivity.launch(LiveStreamPushActivity.this,
                            coverUrl,
                            roomId,
                            messageId,
                            true);
                    finish();
                }
            }

            @Override
            protected void onDialog(PlainData plain) {
                AudienceCardManager.getInstance().showConfirmDialog(getSupportFragmentManager(),
                        plain.getTitle(), plain.getMsg(), null);
            }

            @Override
            protected void onWelcome(PlainData plain, List<Comment> list) {
                // The welcome comments are appended only when enqueue returns a message. A null
                // return adds no comments.
                EnterRoomView.EnterMessage msg = enterRoomView.enqueue(
                        new EnterRoomView.EnterMessage(plain.getUser().getUid(),
                                plain.getUser().getNickname(),
                                plain.getUser().getLevel().getVal()));

                // 加入队列
                if (msg != null) {
                    commentWrapper.append(list);
                }
            }

            @Override
            protected void onNotice(PlainData plain) {
                // user_upgrade adds a live_notice chat line built from the text when the user has
                // a level. big_gift goes to the notice banner, and other notice types are ignored.
                if ("user_upgrade".equals(plain.getNotice_type())) {
                    // for update
                    if (plain.getUser() != null && plain.getUser().getLevel() != null) {
                        int userLevel = plain.getUser().getLevel().getVal();
                        commentWrapper.append(
                                Comment.buildUpdateNotice(plain.getText(), "live_notice"));
                    }
                } else if ("big_gift".equals(plain.getNotice_type())) {
                    if (noticeView != null) {
                        noticeView.showNotice(plain);
                    }
                }
            }

            @Override
            protected void onWindow(PlainData plain) {
                UpdateParams updateParams = plain.getUpdateParams();
                liveRoomEntrance.updateActivity(updateParams);
            }

            @Override
            protected void onRecall(PlainData plain) {
                // do nothing..
            }

            @Override
            protected void onToast(String toast) {
                AudienceCardManager.getInstance().showToast(LiveStreamPushActivity.this, toast);
            }

            @Override
            protected void onUpdate(PlainData plain) {
                // placeholder. do nothing.
            }

            @Override
            protected void onUserAction(PlainData plain, String type) {
                // Only live_user_action messages from a user with a level add a line. share_room
                // adds a live_share comment and follow_anchor a live_star comment, matched through
                // the enum names' toString, and other action types add nothing.
                if (type.equals("live_user_action")) {
                    if (plain.getUser() != null && plain.getUser().getLevel() != null) {
                        int level = plain.getUser().getLevel().getVal();
                        String action_type = plain.getAction_type();

                        if (action_type.equals(UserActionRequest.ActionType.share_room.toString())) {
                            Comment comment = Comment.buildUserActionComment(plain.getUser().getNickname(),
                                    plain.getUser().getUid(), plain.getUser().getIcon(), level, "live_share",
                                    true);
                            commentWrapper.append(comment);
                        } else if (action_type.equals(UserActionRequest.ActionType.follow_anchor.toString())) {
                            Comment comment = Comment.buildUserActionComment(plain.getUser().getNickname(),
                                    plain.getUser().getUid(), plain.getUser().getIcon(), level, "live_star",
                                    true);
                            commentWrapper.append(comment);
                        }
                    }
                }
            }

            @Override
            protected void onGiftSpecial(LiveData msg) {
                // Reads only the first gift. An only_effect value of 1 suppresses the chat line,
                // and unlike onDanmu nothing is queued for playback here.
                GiftBean giftBean = (GiftBean) msg.getGiftBean().get(0);

                if (giftBean != null) {
                    if (giftBean.getOnly_effect() == 1) {
                        // 不显示评论
                        return;
                    }
                    // 显示评论
                    commentWrapper.append(msg.getComment());
                }
            }
        });

        // The first handler and the one it installs open the same audience card for the tapped
        // uid, so swapping the callback does not change what a tap shows.
        enterRoomView.setClickCallback(new EnterRoomView.ClickCallback() {
            @Override
            public void onItemClick(long uid) {

                // The first tap opens the audience card and installs the handler for later taps.
                AudienceCardManager.getInstance().showAudienceCard(false, showId, roomId, uid, null);
                enterRoomView.setClickCallback(new EnterRoomView.ClickCallback() {
                    @Override
                    public void onItemClick(long uid) {
                        // 点击用户
                        AudienceCardManager.getInstance().showAudienceCard(false, showId, roomId, uid, null);
                    }
                });
            }
        });
    }

    /**
     * 3, 2, 1 动画
     */
    private void startCountdown() {

        // A ViewStub can be inflated only once, so the inflated view is kept and reused on any
        // later call.
        if (cutdownView == null) {
            cutdownView = cutdownStub.inflate();
        }

        cutdownView.setVisibility(View.VISIBLE);

        final TextView timeView = cutdownView.findViewById(R.id.tv_time);
        // The interval emits 0, 1, 2, 3 at 1 s, 2 s, 3 s and 4 s. remain goes 3, 2, 1 with a pulse
        // each time, and tick 3 hides the overlay and disposes, so the countdown takes about 4
        // seconds. The last observeOn puts the handler on the main thread, which the view changes
        // need.
        Observable.interval(1L, 1L, TimeUnit.SECONDS)
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        countdownDisposable = disposable;
                    }
                })
                .observeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long tick) throws Exception {
                        int past = tick.intValue();
                        int remain = 3 - past;
                        if (remain > 0) {
                            timeView.setText(String.valueOf(remain));
                            pulseView(timeView);
                        } else {
                            cutdownView.setVisibility(View.GONE);
                            cutdownStub.setVisibility(View.GONE);
                            // Disposing ends the interval, so no further ticks arrive after the
                            // overlay is hidden.
                            if (countdownDisposable != null && !countdownDisposable.isDisposed()) {
                                countdownDisposable.dispose();
                            }
                        }
                    }
                });
    }

    /**
     * Scales the view from 0 up to 1.2 and back to 1 over 1000 ms. A repeat count of 3 makes each
     * animator play 4 times, about 4 seconds per call.
     */
    private void pulseView(View view) {
        int repeatCount = 3;
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(1000);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", 0f, 1.2f, 1f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", 0f, 1.2f, 1f);
        scaleX.setRepeatCount(repeatCount);
        scaleY.setRepeatCount(repeatCount);
        scaleX.setRepeatMode(ValueAnimator.RESTART);
        scaleY.setRepeatMode(ValueAnimator.RESTART);

        animatorSet.playTogether(scaleX, scaleY);
        animatorSet.start();
    }

    /**
     * Fetches the room's contribute score. When data arrives it shows the layout with its title
     * and count, and taps then open the contribution rank dialog for this room and show. Errors
     * are dropped, so the layout keeps its previous state.
     */
    private void loadRoomScore() {
        ((PushStreamApi) mPresenter).getRoomScore(roomId, showId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<RealRsp<RoomScoreResponse>>() {
                    @Override
                    public void accept(RealRsp<RoomScoreResponse> roomScoreResponseRealRsp) throws Exception {
                        V8Log.log("LM", "stream push roomScoreResponseRealRsp.data "
                                + roomScoreResponseRealRsp.data);
                        if (roomScoreResponseRealRsp.data != null && contributeLayout != null) {

                            contributeLayout.setVisibility(View.VISIBLE);
                            contributeTitle.setText(roomScoreResponseRealRsp.data.getText());
                            contributeText.setText(String.valueOf(roomScoreResponseRealRsp.data.getContribute()));

                            contributeLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                    long currentUid = Long.valueOf(UserInfoManager.getUserId(AppManger.getInstance().getApp()));
                                    ContributeRankDialog contributeDialog = new ContributeRankDialog();
                                    contributeDialog.show(getSupportFragmentManager(),
                                            true,
                                            LiveStreamPushActivity.this,
                                            roomId,
                                            showId,
                                            Long.valueOf(UserInfoManager.getUserId(AppContextHolder.getAppContext())));
                                }
                            });
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable t) throws Exception {
                        ignoreError(t);
                    }
                });
    }

    /**
     * These methods take a View so that they fit the click handler signature, and they delegate to
     * the base activity's no-argument beauty and camera switches.
     */
    public void changeBeauty(View view) {
        changeBeauty();
    }

    public void changeCamera(View view) {
        changeCamera();
    }

    /**
     * Opens the share dialog. Only the two WXShareManager share types go on, and each first checks
     * that the app is installed and that the header has a share URL.
     */
    public void share(View view) {
        AudienceCardManager.getInstance().showShareDialog(LiveStreamPushActivity.this, new OnShareListener() {
            @Override
            public void onShare(WXShareManager.ShareType shareType) {

                if (shareType == WXShareManager.ShareType.SCENESESSION
                        || shareType == WXShareManager.ShareType.SCENETIMELINE) {

                    if (!WXShareManager.getInstance().isWXAppInstalled()) {
                        Toaster.show(LiveStreamPushActivity.this, "请安装微信");
                        return;
                    }
                    // userGroupLayout got this URL in loadRoomInfo from the same share URL field
                    // as shareUrl, so an empty value here stops the share with a toast.
                    if (TextUtils.isEmpty(userGroupLayout.getShareUrl())) {
                        Toaster.show(LiveStreamPushActivity.this, "分享失败，请稍后重试");
                        return;
                    }

                    // The cover bitmap loads on an io thread and the share call runs on the main
                    // thread. Load errors go to ignoreError, so in that case no share is sent.
                    Observable.just(coverUrl).map(new Function<String, Bitmap>() {
                        @Override
                        public Bitmap apply(String s) throws Exception {
                            return BitmapLoader.load(coverUrl);
                        }
                    }).subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<Bitmap>() {
                                @Override
                                public void accept(Bitmap bitmap) throws Exception {
                                    WXShareManager.getInstance().shareWebpageWithBitmap(buildShareUrl(shareUrl),
                                            shareTitle,
                                            shareContent,
                                            bitmap != null ? bitmap :
                                                    BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher_app),
                                            shareType,
                                            new WXShareManager.ShareResultCallback() {
                                                @Override
                                                public void onShareResult(boolean isSuccess) {
                                                    RoomLog.eventWithAuthorId("stream_room_share_success",
                                                            "", roomId, showId, roomResponse.getAnchor().getUid());
                                                }
                                            });
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable t) throws Exception {
                                    ignoreError(t);
                                }
                            });

                    // The channel click is logged as soon as the load is scheduled, before the
                    // share itself happens.
                    if (shareType == WXShareManager.ShareType.SCENESESSION) {
                        RoomLog
                                .eventWithAuthorId("stream_room_share_card_channel_clk", LogKey.SHARE_CLK_SOURCE.wechat.toString(),
                                        roomId, showId, roomResponse.getAnchor().getUid());
                    } else if (shareType == WXShareManager.ShareType.SCENETIMELINE) {
                        RoomLog
                                .eventWithAuthorId("stream_room_share_card_channel_clk", LogKey.SHARE_CLK_SOURCE.moment.toString(),
                                        roomId, showId, roomResponse.getAnchor().getUid());
                    }
                }
            }
        }, roomId, showId, Long.valueOf(UserInfoManager.getUserId(AppManger.getInstance().getApp())));

        // Logged each time the dialog opens, before any channel is chosen.
        RoomLog.eventWithAuthorId("stream_room_share_clk", "", roomId, showId, roomResponse.getAnchor().getUid());
    }

    /**
     * Appends parameters starting with '?', so the url is expected to have no query of its own.
     * Logged in with uid 42, room 7 and show 9, it yields url?uid=42&udid=D&room_id=7&show_id=9,
     * where D is the device udid. Logged out, the uid pair is left out.
     */
    private String buildShareUrl(String url) {
        StringBuilder sb = new StringBuilder(url);
        if (UserInfoManager.isLogin(this)) {
            sb.append("?uid=").append(UserInfoManager.getUserId(this))
                    .append("&udid=").append(AppManger.getInstance().getM().getUdid_())
                    .append("&room_id=").append(roomId)
                    .append("&show_id=").append(showId);
        } else {
            sb.append("?udid=").append(AppManger.getInstance().getM().getUdid_())
                    .append("&room_id=").append(roomId)
                    .append("&show_id=").append(showId);
        }
        return sb.toString();
    }

    /**
     * Fetches the income for this room and show and shows it in a dialog. A failure shows a retry
     * toast instead, and a null response shows nothing.
     */
    public void showIncome(View view) {
        ((PushStreamApi) mPresenter).getIncome(roomId, showId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<IncomeResponse>() {
                    @Override
                    public void accept(IncomeResponse r) throws Exception {
                        if (r != null) {
                            AudienceCardManager.getInstance()
                                    .showIncomeDialog(getSupportFragmentManager(), r.getIncome());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable error) throws Exception {
                        showToast("获取信息失败，请稍候重试");
                    }
                });
    }

    protected PushStreamApi providePresenter() {
        return PushStreamApi.getInstance();
    }

    /**
     * Precondition: the intent carries a RoomResponse, because its fields are read without a null
     * check. It reads the extras, starts pushing, loads the room data and wires the header and
     * banner callbacks.
     */
    private void initRoomData() {

        Intent intent = getIntent();
        if (intent != null) {
            roomResponse = (RoomResponse) intent.getSerializableExtra(ANCHOR_KEY);
            pushStreamUrl = intent.getStringExtra(PUSH_STREAM_URL_KEY);

            // Defaults to 0 when the extra is absent, which disables the show-dependent actions.
            showId = intent.getLongExtra(SHOWID_KEY, 0);

            coverUrl = roomResponse.getCover_img();
            shareTitle = roomResponse.getShare_title();
            shareContent = roomResponse.getShare_content();
            shareUrl = roomResponse.getShare_url();

            roomId = roomResponse.getRoom_id();

            pushLogger.setPushUrl(pushStreamUrl);
            // Pushing starts even when roomId is 0; only the room info and score loads below
            // depend on it. The GOP value comes from LiveConfig.
            startPushStream(glSurfaceView, pushStreamUrl, LiveConfig.getVideoEncodeGop());

            if (roomId != 0) {
                liveRoomConnector.setRoomInfo(roomResponse.getAnchor().getUid(), roomId, showId, 0);
                // 3 caps how many top audience members are fetched. loadRoomInfo also schedules
                // the 5-second audience refresh.
                loadRoomInfo(this, roomId, 3, userGroupLayout);

                // The score request needs both ids, so it runs only when showId is also non-zero.
                if (showId != 0) {
                    loadRoomScore();
                }
            }
        }

        // Star taps are ignored. User-count taps and taps on other users open the audience card
        // only when showId is known, and close asks for confirmation first.
        userGroupLayout.setUIChangeCallBack(new UserGroupLayout.UserGroupCallback() {
            @Override
            public void onStarClick(StarView starView, int roomStar) {

            }

            @Override
            public void onUserNumClick() {
                // 查看观众列表
                if (showId != 0) {
                    AudienceCardManager.getInstance().showUserCard(showId, roomId);
                }
            }

            @Override
            public void onUserClick(boolean self, long uid, String nickName, String icon) {
                if (showId != 0) {
                    if (!self) {
                        AudienceCardManager.getInstance().showUserCard(showId, roomId);
                    }
                }
            }

            @Override
            public void onClose() {
                confirmCloseLive();
            }
        });

        // Built after the intent is read, so loadFloatingWindow receives the real roomId.
        liveRoomEntrance = new LiveFloatingWindowManager(this, findViewById(android.R.id.content));
        liveRoomEntrance.loadFloatingWindow(roomId);
        liveRoomEntrance.setListener(new LiveFloatingWindowManager.FloatingWindowListener() {

            // Banner positions are logged 1-based, so page 0 is reported as position 1. The author
            // id is parsed from the stored user id with Long.parseLong.
            @Override
            public void onPageChanged(int page) {
                // 展示
                LiveLogEvent.create()
                        .setEventType("stream_activity_entrance_show")
                        .setRoomId(roomId)
                        .setShowId(showId)
                        .setAuthorId(Long.parseLong(UserInfoManager.getUserId(AppContextHolder.getAppContext())))
                        .put("position", page + 1)
                        .report();
            }

            @Override
            public void onBannerClicked(int page) {
                // 点击
                LiveLogEvent.create()
                        .setEventType("stream_activity_entrance_clk")
                        .setRoomId(roomId)
                        .setShowId(showId)
                        .setAuthorId(Long.parseLong(UserInfoManager.getUserId(AppContextHolder.getAppContext())))
                        .put("position", page + 1)
                        .report();
            }

            // The close event carries no room, show or author ids, unlike the show and click
            // events above.
            @Override
            public void close() {
                // 关闭
                LiveLogEvent.create()
                        .setEventType("stream_activity_entrance_close")
                        .report();
            }
        });
    }

    /**
     * No-op handlers for fire-and-forget requests; they discard the response or error.
     */
    private static void ignoreResponse(RealRsp  rsp) throws Exception {

    }

    private static void ignoreError(Throwable t) throws Exception {
        // ignore
    }

    /**
     * Queues the first refresh message 5 seconds out. handleWeakMessage then reposts one per tick,
     * so each call starts a separate refresh chain.
     */
    private void scheduleAudienceRefresh() {
        Message refreshMessage = weakHandler.obtainMessage(refreshMessageWhat);
        weakHandler.sendMessageDelayed(refreshMessage, 5 * 1000);
    }


    /**
     * 获取直播间信息 + 热门观众，完成初始化
     */
    public void loadRoomInfo(final Context context, final long roomId, final int countLimited, final UserGroupLayout layout) {
        V8Log.log("LM", "stream push start " + roomId);
        // The header data comes from the intent's RoomResponse, not from a request. When it is
        // null the screen shows a toast and finishes, and the audience request and refresh below
        // run in both cases.
        if (roomResponse != null) {
            layout.setAuthor(roomResponse.getAnchor());
            layout.setRoomHot(roomResponse.getPopularity());
            layout.updateStar(roomResponse.getAnchor().getIs_follow());
            layout.setShareInfo(roomResponse.getShare_url(), roomResponse.getShare_title(), roomResponse.getShare_content());
        } else {
            // 房间信息没拉到|挂了 退出直播
            Toaster.show(AppManger.getInstance().getApp(), "获取房间信息失败");
            if (context instanceof Activity) {
                ((Activity) context).finish();
            }
        }

        ((PushStreamApi) mPresenter).getTopRoomAudience(roomId, 0, countLimited)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<RoomAudienceResponse>() {
                    @Override
                    public void accept(RoomAudienceResponse roomHotUserResponse) throws Exception {
                        if (roomHotUserResponse != null) {
                            layout.setUserNUm(roomHotUserResponse.getAudience_count());
                            layout.setUserData(roomHotUserResponse.getAudiences());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable t) throws Exception {
                        ignoreError(t);
                    }
                });

        // Starts the periodic refresh after the first audience request has been issued.
        scheduleAudienceRefresh();
    }

    @Override
    protected void onResume() {
        super.onResume();

        ((PushStreamApi) mPresenter).updateAppState(showId, 0);

        // needRefresh is only set in onPause, so the first resume after onCreate skips this, and
        // each later resume checks the room state once.
        if (needRefresh) {
            needRefresh = false;

            ((PushStreamApi) mPresenter).getRoomInfo(roomId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<RoomInfoResponse>() {
                        @Override
                        public void accept(RoomInfoResponse response) throws Exception {
                            onRoomInfoLoaded(response);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable t) throws Exception {
                            ignoreError(t);
                        }
                    });
        }
    }

    /**
     * Room state 0 finishes the screen, and every other state leaves it open.
     */
    private void onRoomInfoLoaded(RoomInfoResponse response) throws Exception {
        if (response != null && response.getRoom() != null) {
            switch (response.getRoom().getRoom_state()) {
                case 0:
                    finish();
                    break;
            }
        }
    }

    /**
     * Reports state 1 for this show, the counterpart of the 0 sent in onResume, and arms a room
     * check for the next resume.
     */
    @Override
    protected void onPause() {
        ((PushStreamApi) mPresenter).updateAppState(showId, 1);
        needRefresh = true;

        super.onPause();
    }

    /**
     * Releases the header, comments, gift player and connector, and resets the shared AudioPlayer,
     * before the card manager is paused and detached.
     */
    @Override
    protected void onDestroy() {

        userGroupLayout.release();
        commentWrapper.release();
        giftManager.release();
        liveRoomConnector.stop();
        AudioPlayer.getInstance().reset();
        // Clears the handler's pending work, which includes the audience refresh chain and any
        // scheduled IOERROR restart.
        weakHandler.removeCallbacksAndMessages(null);

        AudienceCardManager.getInstance().onPause();

        if (pushLogger != null) {
            pushLogger.stopUpload();
        }

        ActivityFinisher.finishAll();

        // Detached after its onPause, which matches the attach made in onCreate.
        AudienceCardManager.getInstance().detach();
        super.onDestroy();
    }

    /**
     * Confirm closes the screen and cancel retries. Cancel calls logPushState(2), which restarts
     * streaming and records state 2.
     */
    private void showPushFailedDialog() {
        AudienceCardManager.getInstance().showTwoButtonDialog(getSupportFragmentManager(),
                "推流失败",
                "直播已中断，可尝试重新开播",
                "关闭直播",
                "重试",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (view.getId() == R.id.btn_confirm) {
                            finish();
                        } else if (view.getId() == R.id.btn_cancel) {
                            logPushState(2);
                        }
                    }
                });
    }


    /**
     * Restarts streaming before recording the state. READY passes 1 and the retry button passes 2,
     * so both callers also restart the push.
     */
    private void logPushState(int state) {
        restartStreaming();
        pushLogger.setPushState(state);
    }

    /**
     * Back shows the close confirmation and returns false without calling super, so the default
     * back action does not run.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            confirmCloseLive();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void handleWeakMessage(Message msg) {
        if (msg.what == refreshMessageWhat) {
            // Reposting before the request keeps the 5-second cycle going even when a request
            // fails or mPresenter is null.
            Message refreshMessage = weakHandler.obtainMessage(refreshMessageWhat);
            weakHandler.sendMessageDelayed(refreshMessage, 5 * 1000);

            // Fetches the top 3 audience members. Unlike loadRoomInfo, this refresh also updates
            // the popularity shown in the header.
            if (mPresenter != null) {
                ((PushStreamApi) mPresenter).getTopRoomAudience(roomId, 0, 3)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<RoomAudienceResponse>() {
                            @Override
                            public void accept(RoomAudienceResponse roomAudienceResp) throws Exception {
                                if (roomAudienceResp != null) {
                                    userGroupLayout.setUserNUm(roomAudienceResp.getAudience_count());
                                    userGroupLayout.setUserData(roomAudienceResp.getAudiences());
                                    userGroupLayout.setRoomHot(roomAudienceResp.getPopularity());
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable t) throws Exception {
                                ignoreError(t);
                            }
                        });
            }
        } else {
            int currentId = msg.what;
        }
    }

    /**
     * READY restarts through logPushState(1). Invalid or unauthorized URLs log the error and
     * finish. STREAMING resets the error count and start time without logging. IOERROR and
     * DISCONNECTED fall through to log the state ordinal, and other states return without logging.
     */
    @Override
    public void onStreamingStateChanged(StreamingState state, Object extra) {
        V8Log.log("Test", "onPushStateChanged  = " + state);
        switch (state) {
            case READY:
                logPushState(1);
                return;
            case INVALID_STREAMING_URL:
            case UNAUTHORIZED_STREAMING_URL:
                pushLogger.setPushError(state.ordinal());
                finish();
                return;
            case STREAMING:
                streamErrorCount = 0;
                streamStartTime = System.currentTimeMillis();
                return;
            // Worked delays: the first three errors in a row schedule restarts after (count + 1) *
            // 2000 ms, that is 2, 4 and 6 seconds. The fourth resets the count and shows the
            // failure dialog.
            case IOERROR:
                //3次后直接提示开播异常
                if (streamErrorCount < 3) {
                    // The restart runs on the weak handler and is skipped when a live_finish
                    // message has ended the show in the meantime.
                    weakHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!liveEnded) {
                                restartStreaming();
                            }
                        }
                    }, (streamErrorCount + 1) * 2 * 1000);

                    ++streamErrorCount;
                    break;
                }

                // Resetting here means that, after a retry from the dialog, automatic restarts
                // begin again from the 2-second delay.
                streamErrorCount = 0;
                showPushFailedDialog();
                break;
            case DISCONNECTED:
                break;
            default:
                return;
        }
        pushLogger.setPushError(state.ordinal());
    }

    /**
     * Once streaming has lasted at least 5 minutes (300000 ms) since the latest STREAMING state,
     * each status report with video or audio fps below 5 shows a network toast. Before that, low
     * rates are ignored.
     */
    @Override
    public void onStreamStatus(StreamingProfile.StreamStatus status) {
        super.onStreamStatus(status);

        long deltaTime = streamStartTime == 0 ? /* not streaming yet */ 0 : System.currentTimeMillis() - streamStartTime;
        boolean isSlowStreaming = deltaTime >= 5 * 60 * 1000 ;
        if (isSlowStreaming) { // 5 minutes

            // video stutter?
            if (status != null && (status.videoFps < 5 || status.audioFps < 5)) {
                Toaster.show(LiveStreamPushActivity.this, "因网络原因您的直播间开播异常，请尝试重新开播");
            }
        }
    }

    /*************************************** methods for business **********************************************/

    private void markMessageRead(String uhMsgId) {
        // Empty ids are skipped. Otherwise the broadcast request is sent, and both its result and
        // its errors are discarded.
        if (!TextUtils.isEmpty(uhMsgId)) {
            ((PushStreamApi) mPresenter).broadcastVoice(uhMsgId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(rsp -> ignoreResponse(rsp), t -> ignoreError(t));
        }
    }

    /**
     * Called when the gift player shows a voice gift. It needs both the bean and its voice, posts
     * a live_voice_danmu_payed chat line, and then hands the clip to playPaidVoice.
     */
    private void onVoiceGift(VoiceGiftBean bean) {
        if (bean == null) {
            return;
        }

        VoiceGiftBean.Voice voice = bean.getVoice();
        if (voice == null) {
            return;
        }

        String elmName = "live_voice_danmu_payed";

        Comment comment = Comment.buildAudioPayComment(
                bean.getUserId(),
                bean.getUserName(),
                0,
                voice.getUrl(),
                voice.getDuration(),
                bean.getLevel(),
                voice.getMd5(),
                elmName,
                bean.getUnMsgId());

        commentWrapper.append(comment);
        playPaidVoice(voice, bean.getUnMsgId());
    }

    /**
     * Does nothing for an empty URL. Otherwise it marks the message read, and it plays the clip
     * only when AudioPlayer.isCurrentCached() is false, the same state that holds gifts back
     * through giftCondition.
     */
    private void playPaidVoice(VoiceGiftBean.Voice voice, String messageId) {
        final WeakHandler cdHandler = weakHandler;
        final String downloadUrl = voice.getUrl();
        if (TextUtils.isEmpty(downloadUrl)) {
            return;
        }

        // Marked read before the cached check, so the message is reported even when no playback
        // starts.
        markMessageRead(messageId);

        if (!AudioPlayer.getInstance().isCurrentCached()) {
            AudioPlayListener listener = new AudioPlayListener() {

                // Unmutes, logs a failed paid play with no duration, and returns true from
                // onError.
                @Override
                public boolean onError() {

                    V8Log.log("LM", "付费语音播放error ");
                    restoreAudioMode();
                    RoomLog.eventWithExtra("stream_audio_play_fail", "paid",
                            roomResponse == null ? 0 : roomResponse.getAnchor().getUid(), showId, roomId, "duration", null);
                    return true;
                }

                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onCompletion() {
                    V8Log.log("LM", "付费语音播放complete ");
                    restoreAudioMode();
                    RoomLog.eventWithExtra("stream_audio_over", "paid",
                            roomResponse == null ? 0 : roomResponse.getAnchor().getUid(), showId, roomId,
                            "duration", voice.getDuration());
                }

                // Stopping playback clears every pending message and callback on the shared weak
                // handler.
                public void onStop() {
                    cdHandler.removeCallbacksAndMessages(null);
                }
            };

            // 停止原生语音播放
            CommentVoicePlayer.getInstance().stopAudio(true, CommentVoicePlayer.getInstance().getPosition(), true);

            // Any comment voice is stopped first, so the two players do not play at once. The
            // video player is then unmuted and the play event is logged.
            AudioPlayer.getInstance().play(downloadUrl, voice.getMd5(), listener);
            VideoPlayerManager.getInstance().setMute(false);

            RoomLog.eventWithExtra("stream_audio_play", "paid",
                    roomResponse == null ? 0 : roomResponse.getAnchor().getUid(), showId, roomId,
                    "duration", null);
        }
    }

    /**
     * Unmutes the video player after a paid clip completes or fails.
     */
    private void restoreAudioMode() {
        VideoPlayerManager.getInstance().setMute(false);
    }

    /**
     * Only the confirm button opens the end screen, with showId and false, and finishes this
     * screen. The other button just closes the dialog.
     */
    private void confirmCloseLive() {
        AudienceCardManager.getInstance().showTwoButtonDialog(getSupportFragmentManager(),
                "关闭直播",
                "一大波观众正在赶来，确定要关闭直播吗？",
                "确认关闭",
                "我再想想",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (view.getId() == R.id.btn_confirm) {
                            //关闭直播
                            PushStreamOverActivity.launch(LiveStreamPushActivity.this,
                                    coverUrl,
                                    roomId,
                                    showId,
                                    false);

                            finish();
                        }
                    }
                });

        // Reported as soon as the dialog is shown, whatever the user then picks.
        StreamLogHelper.reportWithSource(roomId, showId, "stream_close_clk", "");
    }
}
