/*
 * Runs one page of a swipeable live-room pager for a viewer. It plays the pull stream, shows
 * comments, gifts and notices, and handles follow, share, voice danmu, gifting and quitting.
 * newInstance packs the room into the arguments. initData finds the views, and attachData, run
 * when the page becomes visible, copies the room ids into fields, then starts the player, the
 * pushed-message dispatcher and the listeners. Server results come back through the public show
 * and handle methods, and pushed messages arrive through the LiveDataDispatcher built in
 * registerMessageHandler. detachData tears the page down once, guarded by detached, and is reached
 * from showLiveOver and onDestroyView.
 */
package com.zalretor.live.business.pullstream.liveroom;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvidor.lazymelon.commonlib.ClientConfig;
import com.lorvidor.lazymelon.commonlib.AppContextHolder;
import com.lorvidor.lazymelon.commonlib.DensityUtil;
import com.lorvidor.lazymelon.commonlib.SchedulerTransformer;
import com.lorvidor.lazymelon.commonlib.UserInfoManager;
import com.lorvidor.lazymelon.commonlib.V8Log;
import com.lorvidor.lazymelon.uikit.app.BasePresenter;
import com.lorvidor.lazymelon.uikit.widget.toast.Toaster;
import com.lorvidor.lazymelon.util.AppInfoUtils;
import com.lorvidor.lazymelon.util.CollectionUtil;
import com.lorvidor.lazymelon.util.EMConstant;
import com.opensource.svgaplayer.SVGAImageView;
import com.zalretor.android.foundation.speedy.Speedy;
import com.zalretor.android.foundation.speedy.okhttp.RealRsp;
import com.zalretor.android.jarvis.R;
import com.zalretor.android.lib.AppManger;
import com.zalretor.android.lib.audio.record.Audio;
import com.zalretor.charge.DefaultChargeTypeProvider;
import com.zalretor.charge.RechargePopup;
import com.zalretor.charge.balance.UserMoneyManager;
import com.zalretor.gift.DefaultGiftProvider;
import com.zalretor.gift.network.entity.Gift;
import com.zalretor.gift.network.entity.GiftBean;
import com.zalretor.gift.network.entity.VoiceGiftBean;
import com.zalretor.gift.widget.GiftContinuePopup;
import com.zalretor.gift.widget.GiftItemLayout;
import com.zalretor.gift.widget.GiftQueuePlayer;
import com.zalretor.gift.widget.GiftRootLayout;
import com.zalretor.live.adapter.comment.CommentWrapper;
import com.zalretor.live.adapter.comment.HolderManager;
import com.zalretor.live.base.LiveBaseFragment;
import com.zalretor.live.log.CreditLog;
import com.zalretor.live.log.GiftLog;
import com.zalretor.live.log.PositionLog;
import com.zalretor.live.log.RoomLog;
import com.zalretor.live.log.StreamEventLog;
import com.zalretor.live.log.base.LiveLogEvent;
import com.zalretor.live.log.base.LogKey;
import com.zalretor.live.network.api.LiveActivityApi;
import com.zalretor.live.network.dns.IpDnsResolver;
import com.zalretor.live.network.entity.CommonRoomBean;
import com.zalretor.live.network.entity.LiveActivityGuideResp;
import com.zalretor.live.network.entity.RoomAudienceResponse;
import com.zalretor.live.network.entity.RoomLeaveResponse;
import com.zalretor.live.network.entity.RoomResponse;
import com.zalretor.live.network.entity.audio.DanmuAudioResponse;
import com.zalretor.live.network.entity.event.ControlScrollEvent;
import com.zalretor.live.network.entity.event.GiftEvent;
import com.zalretor.live.network.entity.event.StarEvent;
import com.zalretor.live.network.entity.live_msg.Comment;
import com.zalretor.live.network.entity.live_msg.LiveData;
import com.zalretor.live.network.entity.live_msg.PlainData;
import com.zalretor.live.network.entity.live_msg.UpdateParams;
import com.zalretor.live.network.entity.live_msg.UserModel;
import com.zalretor.live.network.entity.score.RoomScoreResponse;
import com.zalretor.live.network.entity.user.LevelBean;
import com.zalretor.live.network.entity.user.UserActionRequest;
import com.zalretor.live.network.entity.user.UserLeveResponse;
import com.zalretor.live.player.PlayerStatsCallback;
import com.zalretor.live.player.VideoPlayerManager;
import com.zalretor.live.voice.player.AudioPlayer;
import com.zalretor.live.voice.comment.CommentVoicePlayer;
import com.zalretor.live.utils.LiveConfig;
import com.zalretor.live.utils.LiveDataDispatcher;
import com.zalretor.live.utils.LiveIntentUtil;
import com.zalretor.live.utils.LiveLogReporter;
import com.zalretor.live.utils.LiveLoginHelper;
import com.zalretor.live.utils.LiveUidChecker;
import com.zalretor.live.utils.NetworkStateManager;
import com.zalretor.live.utils.ResultListener;
import com.zalretor.live.utils.UserActionReporter;
import com.zalretor.live.utils.VoidCallback;
import com.zalretor.live.utils.CommonUtils;
import com.zalretor.live.utils.image.BitmapLoader;
import com.zalretor.live.widget.LiveOverView;
import com.zalretor.live.widget.popup.LottiePopup;
import com.zalretor.live.widget.clear.ClearController;
import com.zalretor.live.widget.clear.View.RelativeRootView;
import com.zalretor.live.widget.clear.listener.ClearListener;
import com.zalretor.live.widget.comment.CommentCallback;
import com.zalretor.live.widget.comment.CommentView;
import com.zalretor.live.widget.gift.LiveOutGift;
import com.zalretor.live.widget.praise.PraiseBitmapSender;
import com.zalretor.live.widget.praise.PraiseView;
import com.zalretor.live.widget.user.AudienceCardManager;
import com.zalretor.live.widget.user.DoubleClickView;
import com.zalretor.live.widget.user.UserGroupLayout;
import com.zalretor.live.widget.user.contribute.ContributeRankDialog;
import com.zalretor.live.widget.user.notice.EnterRoomView;
import com.zalretor.live.widget.user.notice.LiveStatusView;
import com.zalretor.live.widget.user.notice.NoticeView;
import com.zalretor.live.widget.user.star.StarView;
import com.zalretor.login.base.LoginKey;
import com.zalretor.login.wechat.WXShareManager;
import com.zalretor.record.view.RecordView;
import com.zalretor.share.WxSharePopup;

import java.io.Serializable;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements ResultListener so NetworkStateManager can pass stream status codes and network
 * intents on to the presenter. roomId, showId and anchorUid stay zero until attachData copies them
 * from roomBean, and nearly every log call and request here reads them.
 */
public class LiveFragment extends LiveBaseFragment implements ResultListener {

    /**
     * Created only in attachData, so it is still null on a page that was never made visible.
     * detachData uses that null to recognise such a page, and leaveRoom skips its request while it
     * is null.
     */
    private LiveRoomManager messagePresenter;
    /**
     * The presenter's view, built in buildPresenter from a forwarder that holds this fragment.
     * getPresenterView returns this same object.
     */
    private LiveRoomListener livePresenterView;
    private FragmentActivity activity;
    /**
     * Read from the arguments in initPageView. attachData finishes the activity when it is still
     * null at that point.
     */
    private CommonRoomBean roomBean;
    /**
     * The ids below are filled in by attachData. onNumber ignores pushed numbers while showId or
     * roomId is still 0.
     */
    private long roomId;
    private long showId;
    private long anchorUid;
    private long impressionId;
    /**
     * pullStreamUrl and currentStreamUrl both get the room's pull URL in attachData, and they are
     * reported to LiveLogReporter joined by a comma.
     */
    private String pullStreamUrl;
    private String currentStreamUrl;
    /**
     * Set at the start of onQuitClick. While it is true, detachData skips its updown_quit log,
     * because the quit paths in onQuitClick log their own quit source.
     */
    private boolean userQuitting;

    // 直播视图
    private View closeButton;
    private RelativeRootView rootLayout;
    private View clearView;
    private ViewStub liveOverStub;// 直播结束
    /**
     * Returned by PlayerCallback.getTextureView as the player's render surface. detachData hides
     * it.
     */
    private TextureView videoTexture;
    private LiveStatusView liveStatusView;
    private View statusBarView;
    private com.zalretor.record.view.MainFeedRecordStatusView recordStatusView;
    private View recordWaveView;    // 录音提示
    /**
     * The last RecordView handed to onRecordFinished. resetRecordState and the login-cancel paths
     * return it to its normal state.
     */
    private RecordView currentRecordView;
    private UserGroupLayout userGroupLayout;
    private GiftRootLayout giftRootLayout;
    private CommentView commentView;
    /**
     * Created in attachData on top of commentList, newMsgView and messagePresenter. Every comment
     * goes through it, and appendComment null-checks it for pages that have not attached yet.
     */
    private CommentWrapper commentWrapper;
    private TextView newMsgView;    // 新消息提示View
    private RecyclerView commentList;
    private View contributeLayout;
    private TextView contributeTitle;
    private TextView contributeCount;
    private PraiseView praiseView;
    /**
     * Drives the praise animation. It is used by the double tap and by the 30-second refresh
     * timer, and released in onDestroyView.
     */
    private PraiseBitmapSender praisePresenter;
    /**
     * Queues gift and voice-gift animations from pushed messages. Its play condition and the
     * record gate both consult AudioPlayer.
     */
    private com.zalretor.gift.widget.GiftQueuePlayer giftPanel;
    private DoubleClickView doubleClickView;
    private SVGAImageView svgaView;
    private EnterRoomView enterRoomView;
    private NoticeView noticeView;
    private LiveOutGift roundGiftView;
    /**
     * Loads and shows the floating activity entrance. onWindow updates it from pushed data.
     */
    private LiveFloatingWindowManager activityEntrance;

    /**
     * appendAudioDanmu compares its quality argument only against qualityHigh. Any other value,
     * including qualityLow, gives the unpaid comment type.
     */
    private final String qualityHigh = "high";
    private final String qualityLow = "low";

    /**
     * Starts at 1 and is raised by loadUserLevel, by onLevelChanged and by user_upgrade notices.
     * The notices only ever move it upward. It is stamped onto self-built audio comments.
     */
    private int userLevel = 1;
    private final int levelLimit = 3;
    /**
     * Limits canRecordChecker to one toast per recording attempt. onRecordStart resets it to
     * false, and the first blocked check sets it.
     */
    private boolean recordBlockedTip = false;
    // 语音弹幕
    private boolean paidAudio = false;
    private ClearController clearController;

    /**
     * Reset in attachData. Each roomQuit log sends (now - enterTime) / 1000 as seconds, so 95,500
     * ms after entry is sent as 95.5.
     */
    private long enterTime = System.currentTimeMillis();
    /**
     * Bound to the looper of the thread that constructs the fragment. releaseViews removes all of
     * its callbacks, which also drops a pending delayedGiftShow.
     */
    private Handler handler = new Handler();
    // 礼物
    private com.zalretor.gift.widget.GiftContinuePopup comboPopup;
    /**
     * Built in initGiftAndCharge during attachData with the charge popup, and destroyed in
     * detachData.
     */
    private com.zalretor.gift.GiftPanel giftManager;
    private RechargePopup chargeManager;
    /**
     * attachData reads this from the arguments before calling bindListeners, because
     * initGiftAndCharge checks it to decide whether to open the gift panel right away.
     */
    private boolean showGiftOnStart;

    @Override
    protected BasePresenter createPresenter() {
        return buildPresenter();
    }

    /**
     * Both values travel in the argument Bundle, so they survive the fragment being recreated. As
     * a side effect, the live id for LiveLogReporter is cut from the resolved stream URL between
     * the last slash and ".flv". For example, a resolved ".../live/abc123.flv?t=1" sets the live
     * id "abc123".
     */
    public static LiveFragment newInstance(CommonRoomBean roomBean, boolean showGiftOnStart) {
        Bundle args = new Bundle();
        args.putSerializable("key_data", roomBean);
        args.putBoolean("key_show_gift", showGiftOnStart);
        LiveFragment fragment = new LiveFragment();
        fragment.setArguments(args);
        // The live id is set only when the resolved URL contains both a slash and ".flv".
        // Otherwise LiveLogReporter keeps its previous live id.
        String resolveUrl = IpDnsResolver.getInstance().resolveUrl(roomBean.getPull_stream_url());
        if (resolveUrl.contains("/") && resolveUrl.contains(".flv")) {
            LiveLogReporter.getInstance()
                    .setLiveId(resolveUrl.substring(
                            resolveUrl.lastIndexOf("/") + 1, resolveUrl.indexOf(".flv")));
        }
        return fragment;
    }

    /**
     * zipView turns the forwarder into the presenter's view. The result is kept in
     * livePresenterView so that getPresenterView hands back the same object the presenter was
     * attached to.
     */
    protected LiveRoomStreamPresenter buildPresenter() {
        LiveFragmentForwarder forwarder = new LiveFragmentForwarder(this);

        LiveRoomStreamPresenter presenter = LiveRoomStreamPresenter.create();
        livePresenterView = LiveRoomStreamPresenter.zipView(LiveFragmentForwarder.class, forwarder);
        presenter.attachView(livePresenterView);
        return presenter;
    }

    @Override protected Object getPresenterView() {
        return livePresenterView;
    }

    /**
     * commentWrapper exists only after attachData, so comments that arrive earlier are dropped.
     */
    public void appendComment(Comment comment) {
        if (commentWrapper != null) {
            commentWrapper.append(comment);
        }
    }

    /*
    API回调
     */
    public void showRoomInfo(RoomResponse response) {
        // Also stores the share URL, title and content on userGroupLayout. onShareClick reads them
        // back and refuses to share while the URL is empty.
        userGroupLayout.setAuthor(response.getAnchor());
        userGroupLayout.setRoomHot(response.getPopularity());
        userGroupLayout.updateStar(response.getAnchor().getIs_follow());
        userGroupLayout.setShareInfo(response.getShare_url(), response.getShare_title(), response.getShare_content());
    }

    public void showAudience(RoomAudienceResponse response) {
        userGroupLayout.setUserNUm(response.getAudience_count());
        userGroupLayout.setUserData(response.getAudiences());
    }

    /**
     * Same as showAudience, but it also refreshes the popularity shown in the header.
     */
    public void showAudienceWithHot(RoomAudienceResponse response) {
        userGroupLayout.setUserNUm(response.getAudience_count());
        userGroupLayout.setUserData(response.getAudiences());
        userGroupLayout.setRoomHot(response.getPopularity());
    }

    /**
     * The toast uses the application context, so it still shows when finish is true and the
     * activity is finishing.
     */
    public void showToast(String msg, boolean finish) {
        Toaster.show(AppManger.getInstance().getApp(), msg);
        if (finish && activity != null) {
            activity.finish();
        }
    }

    /**
     * Branches on room_state. 0 ends the page through showLiveOver. 1 refreshes the outer gift
     * strip and asks the presenter to score the room. 2 does the same and also shows the pause
     * state. Any other value is ignored.
     */
    public void handleRoomState(RoomLeaveResponse roomLeaveResponse) {
        if (roomLeaveResponse.getRoom_state() == 0) {
            showLiveOver();
        } else if (roomLeaveResponse.getRoom_state() == 1) {
            if (roundGiftView != null) {
                roundGiftView.setData(roomLeaveResponse.getOuter_gift());
            }
            ((LiveRoomStreamPresenter) mPresenter).scoreRoom();
        } else if (roomLeaveResponse.getRoom_state() == 2) {
            if (liveStatusView != null) {
                liveStatusView.showPause();
            }
            if (roundGiftView != null) {
                roundGiftView.setData(roomLeaveResponse.getOuter_gift());
            }
            ((LiveRoomStreamPresenter) mPresenter).scoreRoom();
        }
    }

    /**
     * Shows the contribution box with the server's text and total. Later contribute pushes handled
     * in onNumber overwrite the same count.
     */
    public void showContribute(RealRsp<RoomScoreResponse> response) {
        contributeTitle.setText(response.data.getText());
        contributeLayout.setVisibility(View.VISIBLE);
        contributeCount.setText(String.valueOf(response.data.getContribute()));
        // Tapping the box opens the contribution ranking dialog and logs the click.
        contributeLayout.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                showContributeList();
            }
        });
    }

    /**
     * Returns the RecordView last seen by onRecordFinished to its normal state. It does nothing if
     * no recording has finished on this page.
     */
    public void resetRecordState() {
        if (currentRecordView != null) {
            currentRecordView.setStateNormal();
        }
    }

    /**
     * Opens the recharge popup, but only once initGiftAndCharge has created it.
     */
    public void cancelCharge() {
        if (chargeManager != null) {
            chargeManager.show();
        }
    }

    /**
     * Echoes the viewer's own voice danmu into the list locally with uid 0 and the current
     * userLevel, then refreshes the balance. onDanmu skips the server's copy of the viewer's own
     * voice danmu, so this echo is the only one shown.
     */
    public void appendAudioDanmu(RealRsp<DanmuAudioResponse> response, String quality) {
        // quality must be non-null. "high" maps to live_voice_danmu_payed, and everything else to
        // live_voice_danmu.
        if (quality.equals(qualityHigh)) {
            appendComment(
                    Comment.buildSelfAudioComment(0, response.data.getVoice().getUrl(), response.data.getVoice().getDuration(),
                            response.data.getVoice().getMd5(), "live_voice_danmu_payed", userLevel));
        } else {
            appendComment(
                    Comment.buildSelfAudioComment(0, response.data.getVoice().getUrl(), response.data.getVoice().getDuration(),
                            response.data.getVoice().getMd5(), "live_voice_danmu", userLevel));
        }
        if (giftManager != null) {
            giftManager.refreshBalance();
        }
    }

    /**
     * Runs before attachData. It only resolves the activity and the views, so nothing here depends
     * on the room ids.
     */
    @Override public void initData() {
        super.initData();
        // EventBus throws when a subscriber registers twice, so the isRegistered check lets
        // initData run again safely. detachData unregisters.
        if (!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
        // mActivity is cast to FragmentActivity, which the fragment-manager calls below need.
        activity = (FragmentActivity) mActivity;
        initPageView();
    }

    // 基本数据设置
    private void initPageView() {
        // Builds views and helpers that need no room ids. The player, the dispatcher and the gift
        // and charge panels wait for attachData.
        V8Log.logError("LM", "--- initPageView " + this);
        AudienceCardManager.getInstance().attach(activity, activity.getSupportFragmentManager());
        // Re-attaches the shared audience-card manager to this page's activity, and clears the
        // flag for allowing live video on Wi-Fi for each new page.
        AudienceCardManager.getInstance().setWifiLiveAllowed(false);
        // UI 初始化
        TextView textSwitcher = rootView.findViewById(R.id.watermark);
        // The watermark text comes from AppInfoUtils using the application context.
        textSwitcher.setText(AppInfoUtils.getWatermarkText(AppContextHolder.getAppContext()));
        rootLayout = rootView.findViewById(R.id.root);
        roundGiftView = rootView.findViewById(R.id.rl_round_gift);
        recordStatusView = rootView.findViewById(R.id.record_status_view);
        liveOverStub = rootView.findViewById(R.id.vs_live_over);
        videoTexture = rootView.findViewById(R.id.sv_live);
        liveStatusView = rootView.findViewById(R.id.lsv_live);
        recordWaveView = rootView.findViewById(R.id.v_record_waveview);
        doubleClickView = rootView.findViewById(R.id.rl_bg);
        statusBarView = rootView.findViewById(R.id.v_status_bar);
        contributeTitle = rootView.findViewById(R.id.tv_contribute_title);
        contributeLayout = rootView.findViewById(R.id.ll_contribute);
        contributeCount = rootView.findViewById(R.id.tv_contribute);

        userGroupLayout = rootView.findViewById(R.id.ugl_header);

        // 礼物视图
        giftRootLayout = rootView.findViewById(R.id.giftRoot);
        // The gift banner area gets its first and last item slots from the layout. GiftQueuePlayer
        // then plays queued gifts into it and into svgaView.
        giftRootLayout.init(activity,
                (GiftItemLayout) rootView.findViewById(R.id.firstItemLayout),
                (GiftItemLayout) rootView.findViewById(R.id.lastItemLayout));

        commentView = rootView.findViewById(R.id.comment_view);
        praiseView = rootView.findViewById(R.id.pv_root);
        svgaView = rootView.findViewById(R.id.iv_svga);
        newMsgView = rootView.findViewById(R.id.tv_new);
        enterRoomView = rootView.findViewById(R.id.enter_room_view);
        noticeView = rootView.findViewById(R.id.nv_notice);

        commentList = rootView.findViewById(R.id.rv_comment);

        userGroupLayout.hideCloseView();
        // 清屏控制
        clearView = rootView.findViewById(R.id.rl_clear_view);
        // ClearController handles sliding the overlay on rootLayout away. clearListener, set in
        // bindListeners, only hides the keyboard and logs the direction.
        clearController = new ClearController(activity, rootLayout);
        clearController.attachView(clearView);
        // 录音按钮格式配置
        commentView.setAudioFeatureEnable(ClientConfig.getVideoLiveAudioShow() == 1);
        commentView.setRecordStatusView(recordStatusView);
        // Every page starts in unpaid mode. onPaidToggle later passes the same two prices with the
        // new state.
        commentView.setPaidAudio(false, LiveConfig.getVoicePriceHigh(), LiveConfig.getVoicePriceLow());

        //评论View
        HolderManager.init();

        // 点赞配置
        praisePresenter = new PraiseBitmapSender(praiseView);
        // 浮窗初始化
        activityEntrance = new LiveFloatingWindowManager(activity, rootView);
        //礼物control
        giftPanel = new GiftQueuePlayer(giftRootLayout, svgaView, new GiftQueuePlayer.OnGiftShownListener() {
            @Override
            public void onGiftShown(VoiceGiftBean bean) {
                ((LiveRoomStreamPresenter) mPresenter).onVoiceGift(bean);
            }
        }, new com.zalretor.live.business.GiftPriceComparator());

        // Voice gifts shown by the queue are reported to the presenter. The queue is ordered by
        // GiftPriceComparator and plays only while playCondition allows it.
        giftPanel.addCondition(playCondition);

        // Needs statusBarView, which was found above. It also creates closeButton, which
        // bindListeners later wires.
        addStatusBarSpace();
        //////////////////// 基础View配置 ////////////////////

        Serializable data = getArguments().getSerializable("key_data");
        // When the argument is missing, roomBean stays null and attachData finishes the activity.
        if (data != null) {
            roomBean = (CommonRoomBean) data;
            // If the shared player is already on this room's URL, the cover is not shown over the
            // live video.
            if (!TextUtils.equals(VideoPlayerManager.getInstance().getPlayUrl(), roomBean.getPull_stream_url())) {
                // 设置封面
                liveStatusView.showCover(roomBean.getCover_img());
            }
        }
        // 礼物
        comboPopup = new com.zalretor.gift.widget.GiftContinuePopup(activity,
                roomBean != null ? roomBean.getRoom_id() : roomId);
        // sendGift hides roundGiftView while the combo popup is open. This dismiss listener shows
        // it again.
        comboPopup.setOnDismissLisener(new PopupWindow.OnDismissListener() {
            @Override public void onDismiss() {
                roundGiftView.setVisibility(View.VISIBLE);
            }
        });
        comboPopup.setListener(new com.zalretor.gift.widget.GiftContinuePopup.ContinueListener() {
        });
    }

    /**
     * Pads statusBarView to the status-bar height and adds a 24dp close button at the top right.
     * The button sits 10dp below the status bar. For example, with a 72px status bar at density 3,
     * the button is 72px square with a top margin of 102px. rootView must be a RelativeLayout for
     * the cast below.
     */
    private void addStatusBarSpace() {
        ViewGroup.LayoutParams params = statusBarView.getLayoutParams();
        params.height = CommonUtils.getStatusBarHeight(activity);
        statusBarView.setLayoutParams(params);

        // The close button is created in code, so bindListeners must run after this to set its
        // click listener.
        closeButton = new View(activity);
        closeButton.setBackgroundResource(R.drawable.live_icon_close_white);
        RelativeLayout.LayoutParams closeParams =
                new RelativeLayout.LayoutParams(DensityUtil.dpToPx(activity, 24), DensityUtil.dpToPx(activity, 24));
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeParams.leftMargin = DensityUtil.dpToPx(activity, 10);
        closeParams.rightMargin = DensityUtil.dpToPx(activity, 10);
        closeParams.topMargin = CommonUtils.getStatusBarHeight(activity) + DensityUtil.dpToPx(activity, 10);
        closeButton.setLayoutParams(closeParams);
        ((RelativeLayout) rootView).addView(closeButton);
    }

    // 事件监听
    private void bindListeners() {
        // Called once per attach, from attachData, after messagePresenter exists and the ids are
        // set. registerMessageHandler starts the message stream, initGiftAndCharge builds panels
        // with roomId, showId and anchorUid, and the room-leave listener is set on
        // messagePresenter.
        closeButton.setOnClickListener(closeClickListener);
        clearController.setListener(clearListener);
        roundGiftView.setOnGiftSelectListener(giftSelectListener);
        enterRoomView.setClickCallback(enterRoomClickCallback);
        // The record time limit and the record gate are applied only when the comment view has a
        // record view.
        if (commentView.getRecordView() != null) {
            commentView.getRecordView().setMaxRecordTime(LiveConfig.getMaxVoiceRecordSecond());
            commentView.setiCheckCanRecord(canRecordChecker);
        }
        // Stream status codes and network intents then reach onResultCode and onResultIntent.
        // detachData removes this listener.
        NetworkStateManager.getInstance().addListener(this);
        setUserGroupCallback();
        registerMessageHandler();
        setCommentCallback();
        initGiftAndCharge();
        messagePresenter.setRoomLeaveListener(roomLeaveListener);
        doubleClickView.setDoubleClick(doubleClickListener);
    }

    private void initGiftAndCharge() {
        // The recharge popup is passed into GiftPanel, and the logger on each panel carries this
        // room's ids.
        chargeManager = new RechargePopup(activity, roomId);
        chargeManager.setChargeType(new DefaultChargeTypeProvider());
        chargeManager.setLogger(new CreditLog(showId, roomId, anchorUid));
        giftManager = new com.zalretor.gift.GiftPanel(activity, showId, anchorUid, roomId, chargeManager);
        giftManager.setProvider(new DefaultGiftProvider());
        giftManager.setLogger(new GiftLog(showId, roomId, anchorUid, impressionId));
        // The show is posted to the handler so it runs after the current setup finishes.
        // releaseViews cancels it if the page is torn down first.
        if (showGiftOnStart) {
            handler.post(() -> delayedGiftShow());
        }
    }

    private void delayedGiftShow() {
        giftManager.show();
    }

    private void registerMessageHandler() {
        // Pushed room messages arrive through the callbacks below. Several of them use
        // commentWrapper and giftManager without a null check, which relies on attachData having
        // created both before this point.
        messagePresenter.start(new LiveDataDispatcher() {
            // The dispatcher is given showId, not roomId, as its room id.
            @Override protected long getRoomId() {
                return showId;
            }

            @Override protected void onWelcome(PlainData plainData, List<Comment> comments) {
                // Welcome comments are appended only when EnterRoomView.enqueue returns non-null.
                // Otherwise the entry banner and its comments are both dropped.
                if (enterRoomView.enqueue(
                        new EnterRoomView.EnterMessage(plainData.getUser().getUid(), plainData.getUser().getNickname(),
                                plainData.getUser().getLevel().getVal())) != null) {
                    commentWrapper.append(comments);
                }
            }

            @Override protected void onDanmu(LiveData liveData, PlainData origin, boolean audio) {
                // Text messages and audio messages take separate paths. For text, gifts are queued
                // for animation and only the danmu and announcement types become comments.
                if (!audio) {
                    if (TextUtils.equals(liveData.getType(), "live_gift")) {
                        // An empty gift list is skipped. Otherwise the first gift's only_effect
                        // value decides whether a comment is added, and the whole list is queued
                        // either way.
                        if (liveData.getGiftBean() != null && !liveData.getGiftBean().isEmpty()) {
                            // A gift whose only_effect is 1 plays its animation but adds no
                            // comment line.
                            if (((GiftBean) liveData.getGiftBean().get(0)).getOnly_effect() != 1) {
                                commentWrapper.append(liveData.getComment());
                            }
                            giftPanel.enqueueGifts(liveData.getGiftBean());
                            if (liveData.isHasMyGift()) {
                                giftManager.updateSentCounts(liveData.getGiftBean());
                            }
                        }
                    } else {
                        // Text types other than live_danmu and announcement add nothing to the
                        // list.
                        if ("live_danmu".equals(liveData.getType()) || "announcement".equals(liveData.getType())) {
                            commentWrapper.append(liveData.getComment());
                        }
                    }
                } else {
                    // 是语音消息,这里要判断一下是语音消息还是语音礼物
                    com.zalretor.live.network.entity.audio.Audio audioBean = origin.getVoice();
                    // Audio messages without a user or a voice payload are ignored entirely.
                    UserModel userModel = origin.getUser();
                    if (userModel == null || audioBean == null) {
                        return;
                    }

                    // Display type 1 is shown as a voice danmu comment, and 2 as a voice gift or a
                    // paid voice message. Any other display type is dropped.
                    int displayType = origin.getDisplay_type();

                    // The level null check guards the getVal call below. The viewer's own uid is
                    // skipped because appendAudioDanmu already echoed that message locally. The
                    // stored user id is parsed with Long.valueOf, and an empty id skips the
                    // comparison.
                    if (displayType == 1 && userModel.getLevel() != null) {
                        // 语音弹幕
                        if (userModel != null
                                && !TextUtils.isEmpty(UserInfoManager.getUserId(activity))
                                && userModel.getUid() == Long.valueOf(UserInfoManager.getUserId(activity))) {
                            return;
                        }
                        appendComment(Comment.buildCommonAudioComment(userModel.getUid(), userModel.getNickname(),
                                userModel.getIcon(), audioBean.getUrl(), audioBean.getDuration(), audioBean.getMd5(),
                                "live_voice_danmu", origin.getUhMsgId(), userModel.getLevel().getVal()));
                    } else if (displayType == 2) {
                        // 语音礼物
                        if ("high".equals(origin.getDisplay_type_v2())) {
                            // Only a display_type_v2 of "high" becomes a queued voice-gift
                            // animation. Any other value goes to the presenter as a paid voice
                            // message.
                            VoiceGiftBean giftBean = PlainData.buildVoiceGift(origin);
                            if (giftPanel != null) {
                                giftPanel.enqueueVoiceGift(giftBean);
                            }
                        } else {
                            // 低配置的语音弹幕
                            ((LiveRoomStreamPresenter) mPresenter).onPaidVoiceMessage(origin);
                        }
                    }

                }
            }

            // Toasts go through the shared audience-card manager, so they show over this page's
            // activity.
            @Override protected void onToast(String data) {
                AudienceCardManager.getInstance().showToast(activity, data);
            }

            @Override
            protected void onDialog(PlainData plainData) {
                // A "kick" dialog stops the player right away, but the room is left only when the
                // viewer taps the dialog's button. Other dialog types only inform and have no
                // click action.
                if ("kick".equals(plainData.getType())) {
                    VideoPlayerManager.getInstance().stop();
                    AudienceCardManager.getInstance().showConfirmDialog(activity.getSupportFragmentManager(),
                            plainData.getTitle(), plainData.getMsg(), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    quitRoom();
                                }
                            });
                } else {
                    AudienceCardManager.getInstance().showConfirmDialog(activity.getSupportFragmentManager(),
                            plainData.getTitle(), plainData.getMsg(), null);
                }
            }

            @Override
            protected void onNumber(String subType, long value) {
                // Pushes are ignored until attachData has set the ids and the view exists. Only
                // the contribute subtype is handled.
                if (contributeLayout == null || showId == 0 || roomId == 0) {
                    return;
                }
                if ("contribute".equals(subType)) {
                    if (contributeLayout.getVisibility() == View.INVISIBLE) {
                        contributeLayout.setVisibility(View.VISIBLE);
                    }
                    contributeCount.setText(String.valueOf(value));
                }
            }

            @Override
            protected void onLifecycle(String stype, long value) {
                // live_finish stores the pushed value as showId before showLiveOver, which asks
                // the end view for that show's result. live_resume restarts the current URL unless
                // the audience-card manager is in its paused state.
                if (stype.equals("live_finish")) {
                    showId = value;
                    showLiveOver();
                } else if (stype.equals("live_pause")) {
                    liveStatusView.showPause();
                } else if (stype.equals("live_resume")) {
                    liveStatusView.hidePause();
                    // The player stays stopped while the audience-card manager reports a paused
                    // state. onResultCode and onResultIntent use the same rule.
                    if (!AudienceCardManager.getInstance().isPausedState()) {
                        VideoPlayerManager.getInstance().playNow(VideoPlayerManager.getInstance().getPlayUrl());
                    }
                }

            }

            @Override
            protected void onRecall(PlainData plainData) {
                if (plainData != null) {
                    // A uid of 0 recalls one message by its id. Any other uid recalls every
                    // message from that user.
                    if (plainData.getUid() == 0) {
                        commentWrapper.reCallMsg(plainData.getMsgId());
                    } else {
                        commentWrapper.reCallUserMsg(plainData.getUid());
                    }
                }
            }

            @Override
            protected void onNotice(PlainData plainData) {
                // user_upgrade raises userLevel only when the pushed level is higher, but appends
                // the notice either way. big_gift shows a banner, and lottery shows the result and
                // refreshes the balance when there is text.
                if ("user_upgrade".equals(plainData.getNotice_type())) {
                    if (plainData.getUser() == null || plainData.getUser().getLevel() == null) {
                        return;
                    }
                    int currentLevel = plainData.getUser().getLevel().getVal();
                    // Example: with userLevel 3, a pushed level 5 sets 5, while a pushed 2 leaves
                    // 3. The comment view learns the new level so it can apply its voice danmu
                    // rules.
                    if (currentLevel > userLevel) {
                        userLevel = currentLevel;
                        // 语音弹幕控制
                        if (commentView != null) {
                            commentView.setMineLevel(userLevel);
                        }
                    }
                    appendComment(Comment
                            .buildUpdateNotice(plainData.getText(), "live_notice"));
                } else if ("big_gift".equals(plainData.getNotice_type())) {
                    // 送了一个大金额的礼物, 显示一下
                    if (noticeView != null) {
                        // Shows a banner for a single high-value gift, using the pushed data as it
                        // is.
                        noticeView.showBigGift(plainData);
                    }
                } else if ("lottery".equals(plainData.getNotice_type())) {
                    // 是否中奖了
                    if (!TextUtils.isEmpty(plainData.getText())) {
                        // Lottery results with empty text are ignored. Otherwise the result shows,
                        // and the gift panel toasts it and reloads the balance.
                        AudienceCardManager.getInstance().showLotteryResult(plainData.getText());

                        if (giftManager != null) {
                            giftManager.showToast(plainData.getText());
                            giftManager.refreshBalance();
                        }
                    }

                }
            }

            @Override
            protected void onWindow(PlainData data) {
                // Forwards the pushed update parameters to the floating activity entrance.
                UpdateParams params = data.getUpdateParams();
                activityEntrance.updateActivity(params);
            }

            @Override
            protected void onUserAction(PlainData data, String stype) {
                // live_user_action turns share and follow actions into comments with their icons.
                // live_user_level updates the gift panel's level progress, but only for the
                // current user.
                if (stype.equals("live_user_action")) {
                    if (data.getUser() == null || data.getUser().getLevel() == null) {
                        return;
                    }
                    int val = data.getUser().getLevel().getVal();
                    String action_type = data.getAction_type();
                    // action_type is compared with the enum constant names. Action types other
                    // than share_room and follow_anchor add nothing.
                    if (action_type.equals(UserActionRequest.ActionType.share_room.toString())) {
                        Comment comment = Comment
                                .buildUserActionComment(data.getUser().getNickname(), data.getUser().getUid(),
                                        data.getUser().getIcon(), val, "live_share", true);
                        appendComment(comment);
                    } else if (action_type.equals(UserActionRequest.ActionType.follow_anchor.toString())) {
                        Comment comment = Comment
                                .buildUserActionComment(data.getUser().getNickname(), data.getUser().getUid(),
                                        data.getUser().getIcon(), val, "live_star", false);
                        appendComment(comment);
                    }
                } else if (stype.equals("live_user_level")) {
                    if (data.getUser() == null || data.getUser().getLevel() == null) {
                        return;
                    }
                    // Level pushes for other users are ignored.
                    if (LiveUidChecker.isCurrentUser(data.getUser().getUid())) {
                        LevelBean levelBean = data.getUser().getLevel();
                        giftManager.updateLevelProgress(levelBean.getVal(), levelBean.getCur_experience(),
                                levelBean.getUp_experience());
                    }

                }
            }

            @Override
            protected void onUpdate(PlainData plainData) {

                // panel_gift reloads the gift list, panel_charge reloads the products and the
                // balance, and user_money reloads only the balance.
                if ("panel_gift".equals(plainData.getSub_type())) {
                    if (giftManager != null) {
                        giftManager.loadGifts();
                    }
                } else if ("panel_charge".equals(plainData.getSub_type())) {
                    if (chargeManager != null) {
                        chargeManager.loadProducts();
                        UserMoneyManager.refresh();
                    }
                } else if ("user_money".equals(plainData.getSub_type())) {
                    UserMoneyManager.refresh();
                }
            }

            @Override protected void onGiftSpecial(LiveData liveData) {
                // Only the first gift decides here. Its comment is added unless only_effect is 1,
                // and unlike onDanmu no animation is queued.
                GiftBean giftBean = (GiftBean) liveData.getGiftBean().get(0);
                if (giftBean != null) {
                    if (giftBean.getOnly_effect() != 1) {
                        commentWrapper.append(liveData.getComment());
                    }
                }
            }

        });
    }

    private void setCommentCallback() {
        // Handles the comment bar: the gift and share buttons, sent comments, input visibility,
        // voice recording and the paid toggle.
        commentView.setCommentCallback(new CommentCallback() {
            @Override
            public void onGiftEntryClick() {
                // The gift panel opening is logged with source gift_icon before it shows.
                LiveLogEvent.create().setEventType("stream_gift_layer_show")
                        .setSource(LogKey.STREAM_GIFT_LAYER_SHOW_SOURCE.gift_icon.toString())
                        .setShowId(showId)
                        .setRoomId(roomId)
                        .setAuthorId(anchorUid)
                        .report();

                giftManager.show();
            }

            @Override
            public void onShareClick() {
                // The share dialog reports the chosen channel. Only the two channels checked below
                // share a web page, and the general share-click log fires on every tap.
                AudienceCardManager.getInstance().showShareDialog(getActivity(),
                        new WxSharePopup.OnShareListener() {

                            @Override
                            public void onShare(WXShareManager.ShareType shareType) {
                                // Sharing stops with a toast when the share SDK's app is missing
                                // or when the room's share URL has not arrived yet.
                                if (shareType == WXShareManager.ShareType.SCENESESSION
                                        || shareType == WXShareManager.ShareType.SCENETIMELINE) {
                                    if (!WXShareManager.getInstance().isWXAppInstalled()) {
                                        Toaster.show(AppContextHolder.getAppContext(), "请安装微信");
                                        return;
                                    }

                                    /*
                                     * 这里要判断一下分享地址是否为空
                                     *
                                     */

                                    if (TextUtils.isEmpty(userGroupLayout.getShareUrl())) {
                                        Toaster.show(AppContextHolder.getAppContext(), "分享失败，请稍后重试");
                                        return;
                                    }

                                    // Observable.just rejects null, so this relies on attachData
                                    // having set coverImg. The cover is loaded in the map step,
                                    // and the share call runs in the subscriber.
                                    Observable.just(coverImg)
                                            .map(new Function() {
                                                @Override public Object apply(Object o) throws Exception {
                                                    // RxJava 2 takes no null, so a cover that fails
                                                    // to load passes on its url, and the share falls
                                                    // back to the default icon.
                                                    Bitmap cover;
                                                    try {
                                                        cover = loadCover((String) o);
                                                    } catch (Exception e) {
                                                        cover = null;
                                                    }
                                                    return cover != null ? cover : o;
                                                }

                                                public Bitmap loadCover(String uri) throws Exception {
                                                    return BitmapLoader.load(coverImg);
                                                }
                                            })
                                            .compose(SchedulerTransformer.create())
                                            .subscribe(new Consumer() {
                                                @Override
                                                public void accept(Object bitmap) throws Exception {
                                                    // Anything other than a Bitmap, meaning the URL
                                                    // string passed on after a failed load, becomes
                                                    // null, and the launcher icon is shared instead.
                                                    shareWithCover(bitmap instanceof Bitmap ? (Bitmap) bitmap : null);
                                                }

                                                public void shareWithCover(Bitmap bitmap) throws Exception {
                                                    // The presenter's buildUrl turns the stored share
                                                    // URL into the URL actually shared.
                                                    WXShareManager.getInstance()
                                                            .shareWebpageWithBitmap(
                                                                    ((LiveRoomStreamPresenter) mPresenter).buildUrl(userGroupLayout.getShareUrl()),
                                                                    userGroupLayout.getShareTitle(),
                                                                    userGroupLayout.getShareContent(),
                                                                    bitmap == null ? BitmapFactory.decodeResource(getResources(),
                                                                            R.drawable.ic_launcher_app) : bitmap,
                                                                    shareType,
                                                                    new WXShareManager.ShareResultCallback() {
                                                                        @Override
                                                                        public void onShareResult(boolean success) {
                                                                            // A failed share is neither reported nor logged. A
                                                                            // successful share reports share_room for this room
                                                                            // and logs it.
                                                                            if (!success) {
                                                                                return;
                                                                            }
                                                                            UserActionReporter
                                                                                    .send(UserActionRequest.ActionType.share_room,
                                                                                            roomId);
                                                                            RoomLog.eventWithAuthorId("stream_room_share_success",
                                                                                    "",
                                                                                    roomId, showId, anchorUid);
                                                                        }
                                                                    });
                                                }
                                            });

                                    // The channel click log is sent right away and does not wait
                                    // for the share result.
                                    if (shareType == WXShareManager.ShareType.SCENESESSION) {
                                        RoomLog.eventWithAuthorId("stream_room_share_card_channel_clk",
                                                LogKey.SHARE_CLK_SOURCE.wechat.toString(),
                                                roomId, showId, anchorUid);
                                    } else if (shareType == WXShareManager.ShareType.SCENETIMELINE) {
                                        RoomLog.eventWithAuthorId("stream_room_share_card_channel_clk",
                                                LogKey.SHARE_CLK_SOURCE.moment.toString(),
                                                roomId, showId, anchorUid);
                                    }
                                }
                            }
                        }, roomId, showId, anchorUid);

                RoomLog.eventWithAuthorId("stream_room_share_clk", "", roomId, showId, anchorUid);
            }

            @Override public void onCommentSent(Comment comment) {
                // The sent comment is echoed into the list locally. The log event depends on
                // whether it was a default comment, and its position comes from the comment.
                appendComment(comment);

                PositionLog.logWithPosition(comment.getDefaultCommentPos(),
                        comment.isDefaultComment() ? "stream_fast_comment_success" : "stream_comment_success",
                        roomId, anchorUid, showId);
            }

            @Override public void onInputVisibilityChanged(boolean visible) {
                // Pager swiping is turned off while the input is open, so a swipe cannot switch
                // rooms during typing. Opening the input also scrolls the list to its newest
                // comment.
                if (visible) {
                    commentWrapper.scrollToBottom();
                    if (activity instanceof LivePagerActivity) {
                        ((LivePagerActivity) activity).setScrollable(false);
                    }
                } else {
                    if (activity instanceof LivePagerActivity) {
                        ((LivePagerActivity) activity).setScrollable(true);
                    }
                }
            }

            @Override
            public void onRecordStart(RecordView newInstance) {
                // Resetting the flag lets canRecordChecker toast again for this attempt. Pager
                // scrolling is locked through an EventBus event, and any comment voice that is
                // playing stops.
                recordBlockedTip = false;
                recordWaveView.setVisibility(View.VISIBLE);
                // 控制viewpager不可滑动
                EventBus.getDefault().post(new ControlScrollEvent(true));
                V8Log.logError("LM", "onInterceptTouchEvent--onRecordStart");
                // Stops the comment voice at its current position, so playback does not overlap
                // the recording.
                CommentVoicePlayer.getInstance()
                        .stopAudio(false, CommentVoicePlayer.getInstance().getPosition(), false);

                RoomLog.eventWithExtra("stream_enter_audio", paidAudio ? "paid" : "normal", anchorUid, showId, roomId,
                        "duration", null);
            }

            @Override
            public void onRecordCancel(boolean tooShort) {
                // The player is unmuted and pager scrolling unlocked. tooShort picks between the
                // short and the cancel log.
                VideoPlayerManager.getInstance().setMute(false);
                EventBus.getDefault().post(new ControlScrollEvent(false));
                V8Log.logError("LM", "onInterceptTouchEvent--onRecordCancel");

                RoomLog.eventWithExtra(tooShort ? "stream_audio_short" : "stream_audio_cancel", paidAudio ? "paid" : "normal",
                        anchorUid, showId, roomId, "duration", null);
            }

            @Override
            public void onRecordFinished(RecordView recordView, final float duration, final String path) {
                // Stores the view for resetRecordState. A logged-out viewer is sent to log in
                // first, and the voice danmu is sent only after a successful login and a level
                // reload.
                currentRecordView = recordView;
                V8Log.logError("LM", "onInterceptTouchEvent--onRecordFinished");
                // 这里要判断一下, 如果用户处在未登陆状态, 要登陆之后再提供
                EventBus.getDefault().post(new ControlScrollEvent(false));
                // Logged-in viewers send at once with quality "high" when paidAudio is on and
                // "low" otherwise.
                if (!UserInfoManager.isLogin(activity)) {
                    LiveLoginHelper.checkLogin(activity, new LoginKey() {
                        @Override
                        public void onLoginSuccess() {
                            super.onLoginSuccess();
                            // loadUserLevel calls back after both success and failure, so the send
                            // goes ahead even if the level request fails.
                            loadUserLevel(new VoidCallback() {
                                @Override
                                public void onComplete() {
                                    ((LiveRoomStreamPresenter) mPresenter)
                                            .sendVoiceDanmu(paidAudio, path, duration, 1,
                                                    paidAudio ? "high" : "low");
                                }
                            });
                        }

                        @Override
                        public void onLoginCancel() {
                            super.onLoginCancel();
                            // A cancelled or failed login unmutes the player and puts the
                            // recording view back to normal. Nothing is sent.
                            VideoPlayerManager.getInstance().setMute(false);
                            if (currentRecordView != null) {
                                currentRecordView.setStateNormal();
                            }
                        }

                        @Override
                        public void onLoginFail(EMConstant.LoginFailEnum failEnum) {
                            super.onLoginFail(failEnum);
                            VideoPlayerManager.getInstance().setMute(false);
                            if (currentRecordView != null) {
                                currentRecordView.setStateNormal();
                            }
                        }
                    });
                } else {
                    ((LiveRoomStreamPresenter) mPresenter)
                            .sendVoiceDanmu(paidAudio, path, duration, 1, paidAudio ? "high" : "low");
                }
            }

            @Override
            public void onPaidToggle(boolean isChecked) {
                // 切换高低配置语音弹幕
                paidAudio = isChecked;
                // The comment view gets the new state with both prices. The toggle is logged as on
                // or off.
                commentView.setPaidAudio(isChecked, LiveConfig.getVoicePriceHigh(), LiveConfig.getVoicePriceLow());

                RoomLog.eventWithExtra("stream_audio_paid_button_clk", "", anchorUid, showId, roomId, "status",
                        isChecked ? "on" : "off");
            }

            @Override public void onLevelChanged(int level) {
                // Overwrites userLevel without comparing, so unlike user_upgrade notices this can
                // lower it.
                userLevel = level;
            }
        });
    }

    private ClearListener clearListener = new ClearListener() {
        @Override
        public void onSlideRight() {
            // A right slide also hides the soft keyboard. Both directions log a slide with uid 0.
            CommonUtils.hideSoft(activity, clearView.getWindowToken());
            RoomLog.eventWithOptionalUid("stream_room_slide", LogKey.ROOM_SLIDE_SOURCE.right.toString(), 0L);
        }

        @Override public void onSlideLeft() {
            RoomLog.eventWithOptionalUid("stream_room_slide", LogKey.ROOM_SLIDE_SOURCE.left.toString(), 0L);
        }
    };

    private LiveOutGift.OnGiftSelectListener giftSelectListener = new LiveOutGift.OnGiftSelectListener() {
        @Override
        public void sendGift(final Gift gift, final int targetCount, boolean isFree) {
            // Sends the chosen gift once. Gifts with a threshold list also open the combo popup,
            // which can send the same gift and count again.
            LiveLogEvent.create().setEventType("stream_feed_gift_clk")
                    .setRoomId(roomId)
                    .setShowId(showId)
                    .setAuthorId(anchorUid)
                    .report();

            // The gift panel sends the gift with its price and threshold list.
            if (giftManager != null) {
                giftManager
                        .sendGiftWithCallback(gift.getId(), targetCount, gift.getPrice(), true, gift.getThreshold(),
                                null);
            }

            // Gifts with an empty threshold list get no combo popup, and roundGiftView stays
            // visible.
            if (!CollectionUtil.isCollectionEmpty(gift.getThreshold())) {
                comboPopup.show(roundGiftView, gift);
                comboPopup.addCount(targetCount, gift.getThreshold());
                LiveLogEvent.create().setEventType("stream_gift_contin_combo")
                        .setSource("feed_gift")
                        .setRoomId(roomId)
                        .setShowId(showId)
                        .setAuthorId(anchorUid)
                        .put("item_id", gift.getId())
                        .put("item_num", targetCount)
                        .report();
                // Each combo press resends the same gift id, count, price and thresholds.
                comboPopup.setContinueAction(new Runnable() {
                    @Override public void run() {
                        giftManager.sendGiftWithCallback(gift.getId(), targetCount, gift.getPrice(), true, gift.getThreshold(),
                                null);
                    }
                });
                // Hidden while the combo popup is up. The dismiss listener in initPageView shows
                // it again.
                roundGiftView.setVisibility(View.GONE);
            }
        }
    };

    private EnterRoomView.ClickCallback enterRoomClickCallback = new EnterRoomView.ClickCallback() {
        @Override
        public void onItemClick(long uid) {
            // Tapping a welcome banner opens that user's audience card as a non-host.
            AudienceCardManager.getInstance().showAudienceCard(false, showId, roomId, uid, null);
        }
    };

    private GiftQueuePlayer.PlayCondition playCondition = new GiftQueuePlayer.PlayCondition() {
        @Override public boolean isReady() {
            // Gift playback waits while AudioPlayer reports its current audio as cached.
            return !AudioPlayer.getInstance().isCurrentCached();
        }
    };

    private Audio.ICheckCanRecord canRecordChecker = new Audio.ICheckCanRecord() {
        @Override public boolean isCanRecord(boolean voiceSwipeUp) {
            // Recording is refused while a voice gift is showing and AudioPlayer holds cached
            // audio. The toast shows once per attempt thanks to recordBlockedTip.
            if (AudioPlayer.getInstance().isCurrentCached() && giftPanel.isVoiceShowing()) {
                if (!recordBlockedTip) {
                    showToast("请告白结束后再录制哦", false);
                    recordBlockedTip = true;
                }
                return false;
            }
            return true;
        }
    };

    private LiveRoomManager.RoomLeaveListener roomLeaveListener = new LiveRoomManager.RoomLeaveListener() {
        @Override
        public void onRoomLeft(RoomLeaveResponse data) {
            // After the room manager leaves a room, the outer gift strip shows the gift data
            // returned with the response.
            if (roundGiftView != null) {
                roundGiftView.setData(data.getOuter_gift());
            }
        }
    };

    private DoubleClickView.DoubleClickListener doubleClickListener = new DoubleClickView.DoubleClickListener() {
        @Override public void onSingleTap() {
            // A single tap only closes the comment input. A double tap also sends one praise.
            commentView.hideInput();
        }

        @Override public void onDoubleTap() {
            commentView.hideInput();
            praisePresenter.sendPraise();
        }
    };

    private void showLiveOver() {
        // From now on, handleBackPress finishes the activity directly instead of starting the quit
        // flow.
        liveOver = true;
        if (liveOverStub != null) {
            // The stub inflates the end-of-live view, which requests the result for roomId and
            // showId. Follow toggles from that view go to the presenter, and room links open
            // through LiveIntentUtil.
            LiveOverView view = liveOverStub.inflate().findViewById(R.id.lov_view);
            liveOverStub.setVisibility(View.VISIBLE);
            view.requestLiveResult(roomId, showId);
            view.setUserOptionCallback(new LiveOverView.UserOptionCallback() {
                @Override public void onFollowChanged(long anchorUid, boolean follow) {
                    ((LiveRoomStreamPresenter) mPresenter).followAnchor(anchorUid, follow);
                }

                @Override public void onRoomOpen(String url) {
                    LiveIntentUtil.startIntentSafely(activity, url);
                }
            });
        }
        // The gift panel is hidden before teardown, then the room is left and the page detached.
        if (giftManager != null) {
            giftManager.hide();
        }
        // leaveRoom runs before detachData stops the room manager.
        leaveRoom();
        detachData(false);
    }

    private void showContributeList() {
        // The ranking dialog uses this room's ids. The click is logged with the anchor and the
        // viewer.
        new ContributeRankDialog().show(activity.getSupportFragmentManager(), false, activity, roomId, showId, anchorUid);
        RoomLog.eventWithAuthorAndUid("stream_paid_list_clk", "", anchorUid, showId, roomId);
    }

    private void setUserGroupCallback() {
        userGroupLayout.setUIChangeCallBack(new UserGroupLayout.UserGroupCallback() {
            @Override
            public void onUserClick(boolean isHost, long uid, String pos, String name) {
                // A host click opens the anchor's card, whose gift button opens the gift panel
                // with source author_card. Any other click opens the audience list. Only host
                // clicks log an avatar click.
                if (isHost) {
                    AudienceCardManager.getInstance().showAudienceCard(isHost, showId, roomId, uid, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            LiveLogEvent.create().setEventType("stream_gift_layer_show")
                                    .setSource(LogKey.STREAM_GIFT_LAYER_SHOW_SOURCE.author_card.toString())
                                    .setShowId(showId)
                                    .setRoomId(roomId)
                                    .setAuthorId(anchorUid)
                                    .report();

                            giftManager.show();
                        }
                    });
                } else {
                    onUserNumClick();
                }

                if (isHost) {
                    RoomLog.avatarClick(uid, showId, roomId);
                }
            }

            @Override
            public void onClose() {
                onQuitClick();
            }

            @Override
            public void onStarClick(StarView starView, int status) {
                handleFollowClick(starView, status, false);
            }

            @Override
            public void onUserNumClick() {
                // 点击用户弹框
                AudienceCardManager.getInstance().showUserCard(showId, roomId);
                RoomLog.eventWithOptionalUid("stream_room_audience_list_clk", "",  0L);
            }
        });
    }

    private void handleFollowClick(final StarView starView, final int status, final boolean fromProfileCard) {
        // When logged out, the follow runs only after a successful login. The presenter call then
        // waits for the level reload, and the log always uses watch_button.
        if (!UserInfoManager.isLogin(activity)) {
            LiveLoginHelper.checkLogin(activity, new LoginKey() {
                @Override
                public void onLoginSuccess() {
                    super.onLoginSuccess();
                    // Status 0 or 2 means the tap follows, and any other status unfollows. For
                    // example, status 1 gives follow = false. The star view changes at once,
                    // before the server replies.
                    final boolean follow = status == 0 || status == 2;
                    starView.changeStatus(follow, starView.getCurrentStatus());
                    if (fromProfileCard && userGroupLayout != null) {
                        userGroupLayout.updateStar(follow);
                    }
                    loadUserLevel(new VoidCallback() {
                        @Override public void onComplete() {
                            ((LiveRoomStreamPresenter) mPresenter).followAnchor(anchorUid, follow);
                            RoomLog.eventWithAuthor("stream_room_watch", LogKey.FOLLOW_SOURCE.watch_button.toString(), roomId, showId, anchorUid);
                        }
                    });
                    if (follow) {
                        UserActionReporter.send(UserActionRequest.ActionType.follow_anchor, anchorUid);
                    }
                }
            });
            return;
        }
        // When logged in, the star changes, a follow is reported only when following, and the
        // header star is synced when the tap came from a profile card. The presenter then sends
        // the follow or unfollow.
        boolean follow =
                status == 0 || status == 2;
        starView.changeStatus(follow, starView.getCurrentStatus());
        if (follow) {
            UserActionReporter.send(UserActionRequest.ActionType.follow_anchor, anchorUid);
        }
        if (fromProfileCard && userGroupLayout != null) {
            userGroupLayout.updateStar(follow);
        }
        ((LiveRoomStreamPresenter) mPresenter).followAnchor(anchorUid, follow);
        // Profile-card taps log source watch_too, and header taps log watch_button.
        RoomLog.eventWithAuthor("stream_room_watch", fromProfileCard ?
                LogKey.FOLLOW_SOURCE.watch_too.toString() : LogKey.FOLLOW_SOURCE.watch_button.toString(), roomId, showId, anchorUid);
    }

    private void loadUserLevel(final VoidCallback callback) {
        ((LiveRoomStreamPresenter) mPresenter).getUserLevel()
                .compose(SchedulerTransformer.<RealRsp<UserLeveResponse>>create())
                .subscribe(new Consumer<RealRsp<UserLeveResponse>>() {
                    @Override
                    public void accept(RealRsp<UserLeveResponse> userLeveResponseRealRsp) throws Exception {
                        // A reply without level data leaves userLevel unchanged. A reply with
                        // level data also updates the comment view's level.
                        if (userLeveResponseRealRsp.data != null && userLeveResponseRealRsp.data
                                .getLevel() != null) {
                            // 更新用户等级
                            userLevel = userLeveResponseRealRsp.data.getLevel().getVal();
                            if (commentView != null) {
                                commentView.setMineLevel(userLevel);
                            }
                        }

                        // The callback runs on success and again in the error consumer, so callers
                        // always continue.
                        if (callback != null) {
                            callback.onComplete();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable)
                            throws Exception {
                        if (callback != null) {
                            callback.onComplete();
                        }
                    }
                });
    }

    private View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override public void onClick(View v) {
            // The close button uses the back-press path without the home quit log.
            handleBackPress(false);
        }
    };

    // 进行下一步初始化
    public void attachData() {
        // Runs each time the page becomes visible while it is not detached. It copies the room ids
        // before bindListeners, which builds panels and starts messaging with them.
        V8Log.logError("LM", "--- initattachData 2" + this);
        if (roomBean == null) {
            if (activity != null) {
                activity.finish();
            }
            return;
        }

        AudienceCardManager.getInstance().attach(activity, activity.getSupportFragmentManager());
        // The audience-card manager is re-attached here, because other pages in the pager may have
        // detached it.
        checkGuide();

        // A new room manager and comment list wrapper are built on every attach.
        messagePresenter = new LiveRoomManager(activity);
        commentWrapper = new CommentWrapper(commentList, newMsgView, messagePresenter);
        enterTime = System.currentTimeMillis();

        // roomBean.getAnchor() must be non-null here.
        roomId = roomBean.getRoom_id();
        showId = roomBean.getShow_id();
        anchorUid = roomBean.getAnchor().getUid();
        impressionId = roomBean.getImpression_id();
        pullStreamUrl = roomBean.getPull_stream_url();
        currentStreamUrl = roomBean.getPull_stream_url();
        coverImg = roomBean.getCover_img();

        // Must be read before bindListeners, because initGiftAndCharge uses it.
        showGiftOnStart = getArguments().getBoolean("key_show_gift");
        ((LiveRoomStreamPresenter) mPresenter).setIds(roomId, showId, anchorUid);
        commentView.bindRecordViews(roomId, rootView.findViewById(R.id.base_audio_record_indicator_layout), recordWaveView);
        // 创建播放器
        videoTexture.setVisibility(View.GONE);
        videoTexture.setVisibility(View.VISIBLE);
        // The callback gives the player this page's texture and hides the cover on the first
        // rendered frame.
        VideoPlayerManager.getInstance().setCallback(new PlayerCallback(AppManger.getInstance().getApp(), roomId, showId));
        VideoPlayerManager.getInstance().setMute(false);
        // The player is unmuted and given the room's URL with its cut flag and GOP settings, then
        // prepared. The session ids are set for its stats.
        VideoPlayerManager.getInstance().setSource(pullStreamUrl, roomBean.getNeed_cut(), roomBean.getVideo_encode_gop(), false);
        VideoPlayerManager.getInstance().prepare();
        VideoPlayerManager.getInstance().setSessionTimes(roomId, showId);
        // 设置日志参数
        LiveLogReporter.getInstance().setCdn(roomBean.getCdn());
        bindListeners();
        ((LiveRoomStreamPresenter) mPresenter).joinRoom(3);
        enterRoomView.sendRefresh(3000);
        CommentVoicePlayer.getInstance().setLogIds(showId, roomId, anchorUid);

        // 接收消息
        messagePresenter.setRoomInfo(anchorUid, roomId, showId, impressionId);
        // Both URLs hold the same value at this point, so the log reports it twice.
        LiveLogReporter.getInstance().setUrls(pullStreamUrl + "," + currentStreamUrl);
        LiveLogReporter.getInstance().startPeriodicFlush();
        LiveLogReporter.getInstance().sendLiveLog(anchorUid, roomId, showId);

        // Starts the 30-second praise timer, which is kept with the fragment's disposables.
        startRefreshTimer();

        // A logged-out viewer keeps the default level until loadUserLevel runs after a login.
        if (UserInfoManager.isLogin(activity)) {
            loadUserLevel(null);
        }

        // 请求活动接口
        activityEntrance.loadFloatingWindow(roomId);
        // Entrance show and click logs send a position that is 1-based, so page 0 is logged as
        // position 1.
        activityEntrance.setListener(new LiveFloatingWindowManager.FloatingWindowListener() {
            @Override public void onPageChanged(int currentPage) {
                LiveLogEvent.create().setEventType("stream_activity_entrance_show")
                        .setRoomId(roomId)
                        .setShowId(showId)
                        .setAuthorId(anchorUid)
                        .put("position", currentPage + 1)
                        .report();
                V8Log.logError("LM", "showPopPage");
            }

            @Override public void onBannerClicked(int currentPage) {
                LiveLogEvent.create().setEventType("stream_activity_entrance_clk")
                        .setRoomId(roomId)
                        .setShowId(showId)
                        .setAuthorId(anchorUid)
                        .put("position", currentPage + 1)
                        .report();
            }

            @Override public void close() {
                LiveLogEvent.create().setEventType("stream_activity_entrance_close").report();
            }
        });
    }

    // 检查引导
    private void checkGuide() {
        // 首先要判断是第一次
        if (!LiveConfig.isShowUpGuide()) {
            // 是上滑
            showUpGuide();
            // Each guide is marked as shown when it is first displayed. On a first room the up
            // guide shows, its dismissal shows the right guide, and that dismissal loads the
            // server guides. Later rooms go straight to loadGuides.
            LiveConfig.setShowUpGuide(true);
        } else if (!LiveConfig.isShowLeftGuide()) {
            // 显示右滑引导
            showRightGuide();
            LiveConfig.setShowLeftGuide(true);
        } else {
            loadGuides();
        }
    }

    private void showUpGuide() {
        new LottiePopup()
                .show(activity, rootView, 3, R.layout.live_guide_up,
                        R.id.live_up_tips_lottie)
                .setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        // The right guide follows only if no other path has shown it already.
                        if (!LiveConfig.isShowLeftGuide()) {
                            showRightGuide();
                            LiveConfig.setShowLeftGuide(true);
                        }
                    }
                });
    }

    private void showRightGuide() {
        new LottiePopup()
                .show(activity, rootView, 2, R.layout.live_guide_right,
                        R.id.live_right_tips_lottie)
                .setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        // The server-driven guides load only after the right guide is dismissed.
                        loadGuides();
                    }
                });
    }

    ///////////////////////生命周期///////////////////////
    private String coverImg;
    /**
     * Makes detachData run at most once. setUserVisibleHint also checks it, so a torn-down page is
     * never attached again.
     */
    private boolean detached = false;
    public void detachData(boolean isShowFragment) {
        // Repeat calls from showLiveOver and then onDestroyView return here.
        if(detached) {
            return;
        }
        detached = true;
        V8Log.logError("LM", "--- scroll-- detachData " + this);
        // Unregistered before the never-shown check, so a page that was only swiped past also
        // stops getting star and gift events.
        EventBus.getDefault().unregister(this);
        // A page never shown (passed or peeked at in a swipe) has only its gift queue to release
        // here: the player and the managers released below are the shown page's.
        if (messagePresenter == null) {
            if (giftPanel != null) {
                giftPanel.release();
            }
            return;
        }
        // Releases the session, the player and the shared managers first. The gift queue, the
        // comment list and the gift panel follow.
        releaseViews();
        if (giftPanel != null) {
            giftPanel.release();
        }
        if (commentWrapper != null) {
            commentWrapper.release();
        }
        if(giftManager != null) {
            giftManager.destroy();
        }
        if(videoTexture != null) {
            videoTexture.setVisibility(View.GONE);
        }

        // The fragment drops its references to the listener objects that bindListeners handed out.
        closeClickListener = null;
        clearListener = null;
        giftSelectListener = null;
        enterRoomClickCallback = null;
        canRecordChecker = null;
        roomLeaveListener = null;
        doubleClickListener = null;
        AudienceCardManager.getInstance().detach();
        // The shared player, audio player and network listener are released. The player's callback
        // is cleared so it no longer points at this page.
        VideoPlayerManager.getInstance().release();
        AudioPlayer.getInstance().reset();

        NetworkStateManager.getInstance().removeListener(this);
        UserActionReporter.reset();
        VideoPlayerManager.getInstance().setCallback(null);

        if (messagePresenter != null) {
            messagePresenter.stop();
        }

        // Logs a swipe-away quit with the watch time in seconds, unless the viewer quit through
        // onQuitClick or the caller passed isShowFragment.
        if (!userQuitting && !isShowFragment) {
            RoomLog.roomQuit(LogKey.STREAM_ROOM_QUIT_SOURCE.updown_quit.toString(), showId, roomId, anchorUid,
                    ((double) (System.currentTimeMillis() - enterTime)) / 1000);
        }

        // Clears the combo counts cached for this room.
        GiftContinuePopup.GiftCountCache.remove(roomId);
    }

    private void releaseViews() {
        // Drops pending handler work, such as a posted delayedGiftShow, before the presenter
        // session ends.
        handler.removeCallbacksAndMessages(null);
        // mPresenter may be null on a page whose presenter was never created, so the session
        // release is guarded.
        if (mPresenter != null) {
            ((LiveRoomStreamPresenter)mPresenter).releaseSession();
        }

        if (commentView != null) {
            commentView.hideInput();
        }

        // The shared player and the audience-card manager are released and detached here, and the
        // comment voice player is released.
        VideoPlayerManager.getInstance().release();
        VideoPlayerManager.getInstance().setCallback(null);
        AudienceCardManager.getInstance().onPause();
        AudienceCardManager.getInstance().detach();
        CommentVoicePlayer.getInstance().release();

        if (userGroupLayout != null) {
            userGroupLayout.release();
        }
        if(liveStatusView != null) {
            liveStatusView.clearCoverAnimation();
        }

        if (messagePresenter != null) {
            messagePresenter.stop();
        }
        if (doubleClickView != null) {
            doubleClickView.setDoubleClick(null);
        }
    }

    private void startRefreshTimer() {
        // The first tick comes 30 s after attach and then every 30 s. Each tick sends three
        // praises while praisePresenter exists.
        Observable.interval(30L, 30L, TimeUnit.SECONDS)
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable o) throws Exception {
                        addDisposable(o);
                    }
                })
                .compose(SchedulerTransformer.<Object>create())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        if (praisePresenter != null) {
                            // Three praises per tick, so each minute sends six.
                            for (int i = 0; i < 3; i++) {
                                praisePresenter.sendPraise();
                            }
                        }
                    }
                });
    }

    private void loadGuides() {
        // Asks the activity API for guides with an empty JSON object. Failures are only logged,
        // and no guide shows.
        addDisposable(
                Speedy.get()
                        .appendObservalApi(LiveActivityApi.class)
                        .getActivityGuide("{}")
                        .compose(SchedulerTransformer.create())
                        .subscribe(rsp -> showGuideDialog(rsp),
                                throwable -> V8Log.logError("LM", "loadGuides failed " + throwable))
        );

    }

    private void showGuideDialog(RealRsp rsp) throws Exception {
        // At most one guide shows per call: the first one whose id is not yet a key in the
        // live_guide preferences. For example, with ids 5 and 7 where 5 is stored, guide 7 shows.
        if (rsp != null && rsp.data != null) {
            List<LiveActivityGuideResp.Guides> guides = ((LiveActivityGuideResp) rsp.data).getGuides();
            if (!CollectionUtil.isCollectionEmpty(guides)) {
                //加入SP进行限制
                SharedPreferences sp = activity.getSharedPreferences("live_guide", Context.MODE_PRIVATE);
                for (LiveActivityGuideResp.Guides g : guides) {
                    // The guide id is stored as a preferences key with an empty value. The key's
                    // presence alone marks the guide as shown.
                    if (!sp.contains("" + g.getGuide_id())) {
                        // The id is saved before the popup opens, so even a guide that fails to
                        // show is never offered again.
                        sp.edit().putString("" + g.getGuide_id(), "").apply();
                        AudienceCardManager.getInstance().showVoicePopGuide(activity,
                                rootView.findViewById(R.id.ll_mic),
                                rootView.findViewById(R.id.iv_gift),
                                g);
                        break;
                    }
                }
            }
        }
    }

    /////////// 关闭按钮 //////////
    private void onQuitClick() {
        // A viewer who already follows the anchor quits at once and is logged as fans_quit.
        // Otherwise the exit dialog offers a plain quit or a follow-then-quit.
        userQuitting = true;
        // The star state comes from the header's follow star, which showRoomInfo and follow taps
        // keep in sync.
        if (userGroupLayout.isStarred()) {
            RoomLog.roomQuit(LogKey.STREAM_ROOM_QUIT_SOURCE.fans_quit.toString(), showId, roomId, anchorUid,
                    ((double) (System.currentTimeMillis() - enterTime)) / 1000);
            quitRoom();
        }
        else {
            // Without an activity the dialog cannot be shown, so the quit stops here.
            if (activity == null)
                return;
            AudienceCardManager.getInstance().showExitFollowDialog(activity, activity.getSupportFragmentManager(),
                    userGroupLayout.getAnthorHead(), new View.OnClickListener() {
                @Override
                public void onClick(View i) {
                    // The confirm button quits and logs direct_quit. Any other button id follows
                    // the anchor, logs watch_quit and then quits.
                    if (i.getId() == R.id.btn_confirm) {
                        RoomLog.roomQuit(LogKey.STREAM_ROOM_QUIT_SOURCE.direct_quit.toString(), showId, roomId, anchorUid,
                                ((double) (System.currentTimeMillis() - enterTime)) / 1000);
                        quitRoom();
                    } else {
                        // A logged-out viewer must log in first. Only a successful login follows
                        // and quits, and otherwise the page stays open.
                        if (!UserInfoManager.isLogin(activity)) {
                            LiveLoginHelper.checkLogin(activity, new LoginKey() {
                                @Override
                                public void onLoginSuccess() {
                                    super.onLoginSuccess();
                                    ((LiveRoomStreamPresenter) mPresenter).followAnchor(anchorUid, true);
                                    RoomLog.eventWithAuthor("stream_room_watch", LogKey.FOLLOW_SOURCE.watch_quit.toString(),
                                            roomId, showId, anchorUid);
                                    RoomLog.roomQuit(LogKey.STREAM_ROOM_QUIT_SOURCE.watch_quit.toString(), showId, roomId, anchorUid,
                                            ((double) (System.currentTimeMillis() - enterTime)) / 1000);
                                    quitRoom();

                                }
                            });
                            return;
                        }
                        ((LiveRoomStreamPresenter) mPresenter).followAnchor(anchorUid, true);
                        RoomLog.eventWithAuthor("stream_room_watch", LogKey.FOLLOW_SOURCE.watch_quit.toString(),
                                roomId, showId, anchorUid);
                        RoomLog.roomQuit(LogKey.STREAM_ROOM_QUIT_SOURCE.watch_quit.toString(), showId, roomId, anchorUid,
                                ((double) (System.currentTimeMillis() - enterTime)) / 1000);
                        quitRoom();
                    }
                }
            });
        }
    }

    private void quitRoom() {
        // Without a network the activity finishes at once, without sending the leave request.
        if (!com.lorvidor.lazymelon.util.NetworkUtil.isNetworkAvailable() && activity != null) {
            // 无网络时直接退出
            activity.finish();
            return;
        }
        // The leave request is sent, then the activity finishes without waiting for its reply.
        leaveRoom();
        if (activity != null)
            activity.finish();
    }

    private void leaveRoom() {
        // Needs both the presenter and the room manager, so a page that never attached sends no
        // leave request.
        if (mPresenter != null && messagePresenter != null) {
            messagePresenter.leaveRoom(roomId).compose(SchedulerTransformer.create())
                    .subscribe(new Consumer<RoomLeaveResponse>() {
                        @Override public void accept(RoomLeaveResponse roomLeaveResponse) throws Exception {
                            onRoomLeftResult(roomLeaveResponse);
                        }

                        public void onRoomLeftResult(RoomLeaveResponse roomLeaveResponse) throws Exception {
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            // A failed leave is only logged, with the room id and the error
                            // message.
                            if (throwable != null) {
                                StreamEventLog.leaveRoomFailed(roomId, throwable.getMessage());
                            }
                        }
                    });
        }
    }

    /**
     * 系统状态变化反馈
     */
    @Override
    public void onResultCode(int status) {
        // Status codes are ignored while the audience-card manager is paused. Otherwise the
        // presenter decides how the stream reacts.
        if (AudienceCardManager.getInstance().isPausedState()) {
            return;
        }

        ((LiveRoomStreamPresenter) mPresenter).onStreamAction(status);
    }

    /**
     * 系统监听到的Intent变化
     */
    @Override
    public void onResultIntent(Intent intent) {
        // Network changes are ignored in the paused state, just as in onResultCode.
        if (AudienceCardManager.getInstance().isPausedState()) {
            return;
        }

        ((LiveRoomStreamPresenter) mPresenter).onNetworkChanged(intent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void holderStarOption(StarEvent event) {
        // Stars tapped outside the name card run the full follow flow, with fromProfileCard set to
        // true. Name-card events only sync the header star and report a follow when the star is
        // now set.
        if (!event.isFromNameCard()) {
            handleFollowClick(event.getStarView(), event.getStatus(), true);
        } else {
            if (userGroupLayout != null) {
                userGroupLayout.updateStar(event.getStatus());
            }
            // No follow request is sent from this branch. Only the follow action is reported.
            if (event.getStarView().isStarred()) {
                UserActionReporter.send(UserActionRequest.ActionType.follow_anchor, anchorUid);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showGift(GiftEvent event) {
        // 显示礼物列表
        if (!event.isShowContributeRank()) {
            // The gift panel opens with the list_compete source logged. A contribute-rank event
            // instead opens the ranking after the login check, whatever its outcome.
            if (giftManager != null) {
                giftManager.show();
            }

            LiveLogEvent.create().setEventType("stream_gift_layer_show")
                    .setSource(LogKey.STREAM_GIFT_LAYER_SHOW_SOURCE.list_compete.toString())
                    .setShowId(showId)
                    .setRoomId(roomId)
                    .setAuthorId(anchorUid)
                    .report();
        } else {
            // The ranking opens after success, failure and cancel alike, so the login prompt never
            // blocks it.
            LiveLoginHelper.checkLogin(activity, new LoginKey() {
                @Override
                public void onLoginSuccess() {
                    super.onLoginSuccess();
                    showContributeList();
                }

                @Override
                public void onLoginFail(EMConstant.LoginFailEnum failEnum) {
                    super.onLoginFail(failEnum);
                    showContributeList();
                }

                @Override
                public void onLoginCancel() {
                    super.onLoginCancel();
                    showContributeList();
                }
            });
        }
    }

    // A stream already paused when the page went away (behind the mobile data tip, or by a lost
    // network) stays paused when it comes back.
    private boolean streamPausedAtPause;

    @Override
    public void onResume() {
        super.onResume();
        // The player resumes only if it was not already paused when the page paused.
        if (!streamPausedAtPause) {
            VideoPlayerManager.getInstance().resume(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Records the player's pause state so that onResume leaves a deliberately paused stream
        // paused.
        streamPausedAtPause = VideoPlayerManager.getInstance().isPaused();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Every visible hint on a live page calls attachData again. The calls before it only
        // matter because detached guards teardown.
        if (isVisibleToUser && !detached) {
            // Stream, messaging and listeners start when the fragment becomes visible, unless
            // detachData has torn the page down (it is not released twice). This relies on
            // initData having already set activity and roomBean.
            attachData();
        }
        V8Log.logError("LM", "fragment setUserVisibleHint " + isVisibleToUser + " f  " + this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any key passed in is treated as back and consumed. The quit is logged with source home
        // once the live has ended.
        handleBackPress(true);
        return true;
    }

    /**
     * Set only by showLiveOver, and read by handleBackPress.
     */
    private boolean liveOver = false;

    private void handleBackPress(boolean showSource) {
        // Before the live ends, back runs the quit flow with its dialog. After it ends, the
        // activity simply finishes.
        if (!liveOver) {
            onQuitClick();
        } else {
            if (showSource) {
                RoomLog.roomQuit(LogKey.STREAM_ROOM_QUIT_SOURCE.home.toString(), showId, roomId, anchorUid,
                        ((double) (System.currentTimeMillis() - enterTime)) / 1000);
            }
            if (activity != null)
                activity.finish();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The praise sender is released on every view teardown. The rest is left to detachData,
        // which returns at once if showLiveOver already ran it.
        if (praisePresenter != null) {
            praisePresenter.release();
        }
        detachData(false);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.live_room;
    }

    /**
     * Player callback bound to this page. It supplies the texture view and reacts to the first
     * rendered frame, and the stats come from PlayerStatsCallback with this room's ids.
     */
    private class PlayerCallback extends PlayerStatsCallback {

        public PlayerCallback(Context context, long roomId, long showId) {
            super(context, roomId, showId);
        }

        @Override
        public TextureView getTextureView() {
            return videoTexture;
        }

        @Override
        public void onRenderingStart() {
            super.onRenderingStart();
            // Hides the cover once video frames render, then lets the audience-card manager show
            // its Wi-Fi tip if needed.
            if (liveStatusView != null) {
                liveStatusView.setCoverVisibility(View.GONE);
            }
            AudienceCardManager.getInstance().showWifiLiveTipIfNeeded();
        }

        @Override
        public void onSeiData(int camera, byte[] data) {
            // SEI data is only passed on to the base callback.
            super.onSeiData(camera, data);
        }
    }
}
