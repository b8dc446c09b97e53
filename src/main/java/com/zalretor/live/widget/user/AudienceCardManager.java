/*
 * Acts as a process-wide singleton that opens the live room's bottom sheets and popups and runs
 * the room actions behind them: loading a user's card data, follow, report, kick, mute, and
 * playing downloaded audio into the push stream. attach stores the host's FragmentManager, context
 * and settings store. The card, lottery, user-list and network-warning methods return early
 * without a FragmentManager, and loadWifiLiveSetting reads prefs with no check. Network requests
 * and the audio download add their Disposable to a shared DisposableManager, so onPause can cancel
 * pending work at once. The mobile-network warning pauses the player, and closing it saves the
 * opt-in and resumes playback.
 */
package com.zalretor.live.widget.user;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lorvidor.lazymelon.commonlib.AppContextHolder;
import com.lorvidor.lazymelon.commonlib.AuthorLayout;
import com.lorvidor.lazymelon.commonlib.DensityUtil;
import com.lorvidor.lazymelon.commonlib.SchedulerTransformer;
import com.lorvidor.lazymelon.commonlib.UserInfoManager;
import com.lorvidor.lazymelon.commonlib.V8Log;
import com.lorvidor.lazymelon.uikit.app.DisposableManager;
import com.lorvidor.lazymelon.uikit.dialog.DialogFragment;
import com.lorvidor.lazymelon.uikit.dialog.SimpleDialog;
import com.lorvidor.lazymelon.uikit.dialog.ViewConverter;
import com.lorvidor.lazymelon.uikit.dialog.ViewHolder;
import com.lorvidor.lazymelon.uikit.widget.ToastUtils;
import com.lorvidor.lazymelon.util.NetworkUtil;
import com.zalretor.android.foundation.speedy.Speedy;
import com.zalretor.android.foundation.speedy.okhttp.RealRsp;
import com.zalretor.android.jarvis.R;
import com.zalretor.android.lib.AppManger;
import com.zalretor.android.lib.core.base.param.ReportItemData;
import com.zalretor.android.lib.pip.req.report.ReportCateGoryReq;
import com.zalretor.live.adapter.comment.NormalAudioHolder;
import com.zalretor.live.business.pushstream.PushStreamManager;
import com.zalretor.live.log.RoomLog;
import com.zalretor.live.log.base.LiveLogEvent;
import com.zalretor.live.log.base.LogKey;
import com.zalretor.live.network.api.RoomApi;
import com.zalretor.live.network.entity.AudienceInfoRequest;
import com.zalretor.live.network.entity.AudienceInfoResponse;
import com.zalretor.live.network.entity.FollowRequest;
import com.zalretor.live.network.entity.LiveActivityGuideResp;
import com.zalretor.live.network.entity.event.StarEvent;
import com.zalretor.live.network.entity.stream.BanSpeakRequest;
import com.zalretor.live.network.entity.stream.BanSpeakResponse;
import com.zalretor.live.network.entity.stream.KickRequest;
import com.zalretor.live.network.entity.stream.KickResponse;
import com.zalretor.live.player.VideoPlayerManager;
import com.zalretor.live.utils.LiveAudioFiles;
import com.zalretor.live.utils.LiveLoginHelper;
import com.zalretor.live.widget.comment.NameWithLevelView;
import com.zalretor.live.widget.user.star.StarView;
import com.zalretor.login.base.LoginKey;
import com.zalretor.share.WxSharePopup;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Single shared instance whose state (fragment manager, context, preferences, pending requests,
 * network dialog) belongs to whichever room last called attach.
 */
public class AudienceCardManager {

    private static AudienceCardManager instance;
    /**
     * Holds 0 or 1, chosen in showAudienceCard. It is sent in the audience-info request and read
     * again when the response arrives to pick which sheet to show.
     */
    private int cardMode;
    /**
     * Set by attach and cleared by detach; while it is null, showAudienceCard, showLotteryResult,
     * showUserCard and showNetChangeDialog do nothing.
     */
    private FragmentManager fragmentManager;

    /**
     * Used to start login from the follow star and to open the user list. get() returns null once
     * the activity has been collected; then a logged-out follow tap does nothing.
     */
    private WeakReference<Context> contextRef;
    /**
     * Collects request subscriptions and the audio download so onPause can cancel them together.
     */
    private DisposableManager disposables = new DisposableManager();

    /**
     * The private "SETTING" preferences, opened by attach; loadWifiLiveSetting and
     * saveWifiLiveSetting dereference it, so attach must have run before either.
     */
    private SharedPreferences prefs;
    /**
     * Non-null while the mobile-network warning exists; showNetChangeDialog checks it so a second
     * copy is not opened.
     */
    private DialogFragment netChangeDialog;
    /**
     * Set by onPause and cleared by attach, so it reports whether no room has attached since the
     * last pause.
     */
    private boolean isPaused;

    /**
     * Kept in memory only, separate from the saved "isAllowWifiLive" preference; showAudienceCard
     * reads it to choose card mode 1.
     */
    private boolean wifiLiveAllowed;

    private AudienceCardManager() {
    }

    /**
     * Double-checked creation: the outer test skips locking once the instance exists, and the
     * inner test stops two threads that both passed the outer test from each creating one.
     */
    public static AudienceCardManager getInstance() {
        if (null == instance) {
            synchronized (AudienceCardManager.class) {
                if (null == instance) {
                    instance = new AudienceCardManager();
                }
            }
        }
        return instance;
    }

    public void setWifiLiveAllowed(boolean isWifiLiveAllowed) {
        this.wifiLiveAllowed = isWifiLiveAllowed;
    }

    public boolean getWifiLiveAllowed() {
        return wifiLiveAllowed;
    }

    /**
     * Warns only when a connection exists, it is not Wi-Fi, and the saved opt-in is false. For
     * example, on mobile data with nothing saved the dialog opens; on Wi-Fi nothing happens.
     */
    public void showWifiLiveTipIfNeeded() {
        if (NetworkUtil.isConnected() && !NetworkUtil.isWifi(AppManger.getInstance().getApp())
                && !loadWifiLiveSetting()) {
            showNetChangeDialog();
        }
    }

    /**
     * Pauses playback before showing the warning. The dismiss listener is the only place that
     * saves the opt-in and resumes, so a dismissal that fires it, such as the confirm button,
     * counts as acceptance.
     */
    public void showNetChangeDialog() {
        if (fragmentManager != null && netChangeDialog == null) {
            VideoPlayerManager.getInstance().pause();
            netChangeDialog = buildNetChangeDialog(
                    fragmentManager);
            // Attached after showDialog has returned; clearing the field lets the warning be shown
            // again later.
            netChangeDialog.setDismissListener(() -> {
                saveWifiLiveSetting(true);
                VideoPlayerManager.getInstance().resume(false);
                netChangeDialog = null;
            });
        }
    }

    /**
     * Only the catch clears the field here; on a normal dismissal the listener set in
     * showNetChangeDialog clears it.
     */
    public void dismissNetChangeDialog() {
        try {
            if (null != netChangeDialog) {
                netChangeDialog.dismissAllowingStateLoss();
            }
        } catch (Exception e) {
            netChangeDialog = null;
        }
    }

    /**
     * The context is held weakly so this singleton does not keep a finished activity alive. The
     * FragmentManager is held strongly until detach(). A room attaching ends the paused state
     * that the previous room's onPause left.
     */
    public void attach(Context context, FragmentManager manager) {
        contextRef = new WeakReference<>(context);
        fragmentManager = manager;
        isPaused = false;
        prefs = context.getSharedPreferences("SETTING", Context.MODE_PRIVATE);
    }

    /**
     * Releases only the FragmentManager; contextRef and prefs stay as they were.
     */
    public void detach() {
        fragmentManager = null;
    }

    public void showAudienceCard(boolean isAnchor, long roomId, long showId,
            long userId,
            View.OnClickListener onGift) {
        if (fragmentManager == null) {
            return;
        }
        // mode 1 opens the card with kick and ban options; the own user always gets the normal card
        cardMode = wifiLiveAllowed ? 1 : 0;
        // Long.valueOf throws NumberFormatException if the stored id is not numeric; the isEmpty
        // test only covers a missing id. The Long is unboxed, so the values are compared, not
        // references.
        if (!TextUtils.isEmpty(UserInfoManager.getUserId(
                AppManger.getInstance().getApp())) && userId
                == Long.valueOf(UserInfoManager.getUserId(AppManger.getInstance().getApp()))) {
            cardMode = 0;
        }
        // The request carries the mode, and the response picks the sheet: mode 1 gets the
        // response's ban state, mode 0 gets room, show and the gift handler. If the response's
        // data is null, map fails because RxJava 2 cannot emit null; the error is only logged and
        // no sheet appears.
        requestAudienceInfo(userId, cardMode).compose(SchedulerTransformer.create())
                .subscribe(new Consumer<AudienceInfoResponse>() {
                    @Override
                    public void accept(AudienceInfoResponse response) throws Exception {
                        if (cardMode == 1) {
                            showBanSpeakDialog(isAnchor, response.getIs_follow(), userId,
                                    response.getUser_icon(),
                                    response.getNick_name(), response.getLevel().getVal(),
                                    response.getIs_ban_speak());
                        } else {
                            showAudienceCardDialog(isAnchor, response.getIs_follow(), roomId, showId,
                                    userId,
                                    response.getUser_icon(),
                                    response.getNick_name(), response.getLevel().getVal(),
                                    onGift);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        V8Log.logDebug("LM", "audience info " + throwable);
                    }
                });
        // Logged when the request starts, not when the sheet appears, so a failed request is still
        // counted as a show.
        RoomLog.eventWithOptionalUid("stream_room_audience_card_show", "", 0L);
    }

    /**
     * Builds the sheet for mode 0. isAnchor decides whether the gift button shows and whether a
     * report targets the room or the user. The viewer's own id disables the follow star and hides
     * the report button.
     */
    private void showAudienceCardDialog(boolean isAnchor, int followState, long roomId,
            long showId, long userId,
            String iconUrl,
            String nickName, int level,
            View.OnClickListener onGift) {
        if (fragmentManager == null) {
            return;
        }

        SimpleDialog.newInstance().setLayoutRes(R.layout.live_dialog_author_option).setViewConverter(
                new ViewConverter() {
                    @Override
                    protected void convertView(ViewHolder holder, DialogFragment fragment) {
                        Context context = holder.getRootView().getContext();
                        // Without the anchor flag the gift button and its divider are hidden, so
                        // onGift can't be reached.
                        if (!isAnchor) {
                            holder.findView(R.id.v_line).setVisibility(View.GONE);
                            holder.findView(R.id.btn_gift).setVisibility(View.GONE);
                        } else {
                            holder.findView(R.id.btn_gift).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (fragment != null) {
                                        fragment.dismissAllowingStateLoss();
                                    }
                                    // The namecard click is logged only when a gift handler was
                                    // supplied.
                                    if (onGift != null) {
                                        onGift.onClick(v);
                                        RoomLog.namecardClick(LogKey.STREAM_NAMECARD_CLK_SOURCE.gift.toString(), "streamer", userId, roomId, showId);
                                    }
                                }
                            });
                        }
                        NameWithLevelView nameWithLevelView = holder.findView(R.id.tv_name);
                        nameWithLevelView.setNameAndLevel(nickName, 10, level);
                        AuthorLayout avatarView = holder.findView(R.id.iv_head_view);
                        avatarView
                                .loadImage(context, iconUrl, R.drawable.default_avatar_unlogineds);
                        holder.findView(R.id.btn_report)
                                .setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Connectivity is checked before dismissing, so the sheet
                                        // stays open and shows a toast when offline.
                                        if (!NetworkUtil.isConnected()) {
                                            ToastUtils.Toaster.show(context, "网络异常，请稍后重试");
                                            return;
                                        }
                                        if (fragment != null) {
                                            fragment.dismissAllowingStateLoss();
                                        }
                                        // For the anchor the room id is reported with source 19,
                                        // for an audience member the user id with source 18;
                                        // category 2 in both cases.
                                        reportUser(isAnchor ? roomId : userId, 2,
                                                isAnchor ? 19 : 18);
                                        RoomLog.authorReport(userId, roomId, showId);
                                    }
                                });
                        holder.findView(R.id.btn_profile)
                                .setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (fragment != null) {
                                            fragment.dismissAllowingStateLoss();
                                        }
                                        // Navigation uses the application object from AppManger,
                                        // not the dialog's context.
                                        AppManger.getInstance().getN().gotoProfile(userId,
                                                AppManger.getInstance().getApp());
                                        RoomLog.namecardClick(LogKey.STREAM_NAMECARD_CLK_SOURCE.author_page.toString(
                                        ), isAnchor ? "streamer" : "audience", userId, roomId, showId);
                                    }
                                });

                        // Same own-id test as in showAudienceCard, run against the dialog's
                        // context. INVISIBLE keeps the report button's space in the layout.
                        if (!TextUtils.isEmpty(UserInfoManager.getUserId(
                                context)) && userId
                                == Long.valueOf(UserInfoManager.getUserId(context))) {
                            holder.findView(R.id.btn_report).setVisibility(View.INVISIBLE);
                            StarView starView = holder.findView(R.id.startview_author);
                            starView.setDisable(0);
                        } else {
                            StarView starView = holder.findView(R.id.startview_author);
                            // A logged-out tap opens login through the activity in contextRef and
                            // runs the toggle again after login succeeds. If that context is gone
                            // or is not a FragmentActivity, the tap is dropped.
                            starView.bindStatus(followState, null, new StarView.StarClickListener() {
                                @Override
                                public void click(StarView clickedView, int status) {
                                    if (!UserInfoManager.isLogin(
                                            AppManger.getInstance().getApp())) {
                                        Context mContext = contextRef.get();
                                        if (mContext != null && mContext instanceof FragmentActivity) {
                                            LiveLoginHelper.checkLogin(
                                                    (FragmentActivity) mContext,
                                                    new LoginKey() {
                                                        @Override
                                                        public void onLoginSuccess() {
                                                            super.onLoginSuccess();
                                                            toggleFollow(starView, userId, isAnchor);
                                                        }
                                                    });
                                        }
                                    } else {
                                        toggleFollow(starView, userId, isAnchor);
                                    }
                                }
                            });
                        }
                    }
                }).setShowBottom(true).setAnimStyle(R.style.EnterExitAnimation)
                .setHeight(228).setDimAmount(0.3f)
                .showDialog(fragmentManager);
    }

    /**
     * Builds the moderation sheet for mode 1. Kick always asks for confirmation. Muting asks first
     * when banState is not 1, while lifting an existing mute (banState 1) sends request value 2 at
     * once.
     */
    private void showBanSpeakDialog(boolean isAnchor, int followState, long userId, String iconUrl,
            String nickName, int level, int banState) {
        if (fragmentManager == null) {
            return;
        }

        SimpleDialog.newInstance().setLayoutRes(R.layout.live_dialog_author_option_push).setViewConverter(
                new ViewConverter() {
                    @Override
                    protected void convertView(ViewHolder holder, DialogFragment fragment) {
                        Context context = holder.getRootView().getContext();
                        TextView forbiddenView = holder.findView(R.id.btn_forbidden);
                        // banState 1 marks the user as currently muted, so the label offers to
                        // undo the mute.
                        forbiddenView.setText(banState == 1 ? "取消禁言" : "禁言");
                        holder.findView(R.id.btn_kick).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (fragment != null) {
                                    fragment.dismissAllowingStateLoss();
                                }
                                // The confirm dialog's listener fires for both buttons, so only
                                // btn_confirm leads to the kick. fragmentManager is read when the
                                // button is tapped, after this sheet was dismissed.
                                showTwoButtonDialog(fragmentManager, "踢出房间", "确认将该用户踢出房间吗？",
                                        "确认踢出",
                                        "我再想想", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                if (v.getId() == R.id.btn_confirm) {
                                                    requestKick(context, userId);
                                                }
                                            }
                                        });
                            }
                        });
                        NameWithLevelView nameWithLevelView = holder.findView(R.id.tv_name);
                        nameWithLevelView.setNameAndLevel(nickName, 10, level);
                        AuthorLayout avatarView = holder.findView(R.id.iv_head_view);
                        avatarView
                                .loadImage(context, iconUrl, R.drawable.default_avatar_unlogineds);
                        holder.findView(R.id.btn_forbidden)
                                .setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (fragment != null) {
                                            fragment.dismissAllowingStateLoss();
                                        }
                                        if (banState == 1) {
                                            requestBanSpeak(context, userId, 2);
                                        } else {
                                            showTwoButtonDialog(fragmentManager, "禁言",
                                                    "该用户将不能在房间中发言，你可以根据他接下来的行为决定是否解禁",
                                                    "确认禁言", "我再想想", new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            if (v.getId() == R.id.btn_confirm) {
                                                                requestBanSpeak(context, userId, 1);
                                                            }
                                                        }
                                                    });
                                        }
                                    }
                                });
                        holder.findView(R.id.btn_report)
                                .setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Unlike the mode-0 sheet, this report button leaves the
                                        // sheet open and always reports the user id with source
                                        // 18.
                                        reportUser(userId, 2, 18);
                                    }
                                });
                        // Own-user and follow handling match showAudienceCardDialog.
                        if (!TextUtils.isEmpty(UserInfoManager.getUserId(
                                context)) && userId
                                == Long.valueOf(UserInfoManager.getUserId(context))) {
                            holder.findView(R.id.btn_report).setVisibility(View.INVISIBLE);
                            StarView starView = holder.findView(R.id.startview_author);
                            starView.setDisable(0);
                        } else {
                            StarView starView = holder.findView(R.id.startview_author);
                            starView.bindStatus(followState, null, new StarView.StarClickListener() {
                                @Override
                                public void click(StarView clickedView, int status) {
                                    if (!UserInfoManager.isLogin(
                                            AppManger.getInstance().getApp())) {
                                        Context mContext = contextRef.get();
                                        if (mContext != null && mContext instanceof FragmentActivity) {
                                            LiveLoginHelper.checkLogin(
                                                    (FragmentActivity) mContext,
                                                    new LoginKey() {
                                                        @Override
                                                        public void onLoginSuccess() {
                                                            super.onLoginSuccess();
                                                            toggleFollow(starView, userId, isAnchor);
                                                        }
                                                    });
                                        }
                                    } else {
                                        toggleFollow(starView, userId, isAnchor);
                                    }
                                }
                            });
                        }
                    }
                }).setShowBottom(true).setAnimStyle(R.style.EnterExitAnimation)
                .setHeight(228).setDimAmount(0.3f)
                .showDialog(fragmentManager);
    }

    /**
     * Sends the request as JSON. banState is both sent and used to choose the toast: 1 gets one
     * pair of messages, any other value the other pair.
     */
    private void requestBanSpeak(Context context, long userId, int banState) {
        Gson gson = new Gson();
        BanSpeakRequest request = new BanSpeakRequest(userId, banState);
        String requestString = gson.toJson(request);
        Speedy.get().appendObservalApi(RoomApi.class).banSpeak(requestString)
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(
                            Disposable disposable) throws Exception {
                        disposables.add(disposable);
                    }
                }).map(new Function<RealRsp<BanSpeakResponse>, BanSpeakResponse>() {
            @Override
            public BanSpeakResponse apply(
                    RealRsp<BanSpeakResponse> realRsp)
                    throws Exception {
                // A null RealRsp becomes an error here. A null data field also ends in the error
                // consumer, because RxJava 2 map cannot emit null.
                if (realRsp == null) {
                    throw new IllegalArgumentException("data error");
                }
                return realRsp.data;
            }
        }).compose(SchedulerTransformer.create()).subscribe(
                new Consumer<BanSpeakResponse>() {
                    @Override
                    public void accept(BanSpeakResponse o) throws Exception {
                        ToastUtils.Toaster.show(context,
                                banState == 1 ? "已成功禁言"
                                        : "已解除禁言");
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ToastUtils.Toaster.show(context,
                                banState == 1 ? "禁言失败"
                                        : "解除禁言失败");
                    }
                });
    }

    /**
     * Same shape as requestBanSpeak: JSON body, disposable tracked for onPause, RealRsp unwrapped,
     * and a toast for either outcome.
     */
    private void requestKick(Context context, long userId) {
        Gson gson = new Gson();
        KickRequest request = new KickRequest(userId);
        String requestString = gson.toJson(request);
        Speedy.get().appendObservalApi(RoomApi.class).kickUser(requestString)
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        disposables.add(disposable);
                    }
                }).map(new Function<RealRsp<KickResponse>, KickResponse>() {
            @Override
            public KickResponse apply(RealRsp<KickResponse> realRsp) throws Exception {
                if (realRsp == null) {
                    throw new IllegalArgumentException("data error");
                }
                return realRsp.data;
            }
        }).compose(SchedulerTransformer.create()).subscribe(new Consumer<KickResponse>() {
            @Override
            public void accept(KickResponse o) throws Exception {
                ToastUtils.Toaster.show(context, "已成功移出直播间");
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                ToastUtils.Toaster.show(context, "移出直播间失败");
            }
        });
    }

    /**
     * Statuses 0 and 2 count as not followed, so a tap follows; any other status unfollows. The
     * star changes before the request is sent and is not reverted on failure, because
     * requestFollow only logs.
     */
    private void toggleFollow(StarView starView, long userId, boolean isAnchor) {
        boolean isFollow = false;
        if (starView.getCurrentStatus() == 0 || starView.getCurrentStatus() == 2) {
            isFollow = true;
        }
        starView.changeStatus(isFollow, starView.getCurrentStatus());
        requestFollow(userId, isFollow);
        if (isAnchor) {
            // Posted only from the anchor's card. It carries the star's status read after
            // changeStatus and is flagged as coming from the name card.
            StarEvent starEvent = new StarEvent(starView, starView.getCurrentStatus());
            starEvent.setFromNameCard(true);
            EventBus.getDefault().post(starEvent);
        }
        RoomLog.eventWithOptionalUid(isFollow ? "follow" : "unfollow",
                LogKey.FOLLOW_SOURCE.stream_room_audience_card.toString(), userId);
    }

    /**
     * Fetches report categories for category, then opens the report screen with the list, the
     * target id and source. An empty list opens nothing. Failures, including a null data array, go
     * to the empty error consumer, so nothing is shown.
     */
    public void reportUser(long userId, int category, int source) {
        Gson gson = new Gson();
        ReportCateGoryReq req = new ReportCateGoryReq(category);
        String reqString = gson.toJson(req);
        Speedy.get().appendObservalApi(RoomApi.class).getReportCategories(reqString)
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        disposables.add(disposable);
                    }
                })
                .map(new Function<RealRsp<ReportItemData[]>, ReportItemData[]>() {
                    @Override
                    public ReportItemData[] apply(RealRsp<ReportItemData[]> realRsp) throws Exception {
                        if (realRsp == null) {
                            throw new IllegalArgumentException("data error");
                        }
                        return realRsp.data;
                    }
                }).compose(SchedulerTransformer.create())
                .subscribe(new Consumer<ReportItemData[]>() {
                    @Override
                    public void accept(ReportItemData[] reportItemDatas) throws Exception {
                        // Copied into an ArrayList so the report screen gets a resizable list
                        // instead of the fixed-size view that Arrays.asList returns.
                        List<ReportItemData> reportItemList = new ArrayList<>(
                                Arrays.asList(reportItemDatas));
                        if (reportItemList.size() > 0) {
                            AppManger.getInstance().getN()
                                    .gotoReport(reportItemList, userId, source,
                                            AppManger.getInstance().getApp());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                    }
                });
    }

    /**
     * Returns a cold Observable: nothing is sent until someone subscribes, and the disposable is
     * added to disposables at that moment. No scheduler is applied here, so callers add their own,
     * as showAudienceCard does with SchedulerTransformer.
     */
    public Observable<AudienceInfoResponse> requestAudienceInfo(long userId, int type) {
        Gson gson = new Gson();
        AudienceInfoRequest request = new AudienceInfoRequest(userId, type);
        String requestString = gson.toJson(request);
        return Speedy.get().appendObservalApi(RoomApi.class).getAudienceInfo(requestString)
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        disposables.add(disposable);
                    }
                })
                .map(new Function<RealRsp<AudienceInfoResponse>, AudienceInfoResponse>() {
                    @Override
                    public AudienceInfoResponse apply(RealRsp<AudienceInfoResponse> realRsp)
                            throws Exception {
                        if (realRsp == null) {
                            throw new IllegalArgumentException("data error");
                        }
                        return realRsp.data;
                    }
                });
    }

    /**
     * The result and any error are only logged, so callers such as toggleFollow update the UI
     * without waiting for it.
     */
    public void requestFollow(long userId, boolean isFollow) {
        Gson gson = new Gson();
        FollowRequest request = new FollowRequest(userId, isFollow);
        String requestString = gson.toJson(request);
        Speedy.get().appendObservalApi(RoomApi.class).followUser(requestString)
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        disposables.add(disposable);
                    }
                })
                .compose(SchedulerTransformer.create())
                .subscribe(new Consumer<RealRsp<Object>>() {
                    @Override
                    public void accept(RealRsp<Object> object) throws Exception {
                        V8Log.logDebug("LM", "follow user " + object);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        V8Log.logDebug("LM", "follow user " + throwable);
                    }
                });
    }

    /**
     * roomId, showId and userId feed only the show log; what sharing does is left to
     * onShareListener.
     */
    public void showShareDialog(Activity activity, WxSharePopup.OnShareListener onShareListener, long roomId, long showId, long userId) {
        WxSharePopup.create(activity).setCancelable(false)
                .setTitle("分享")
                .setOnShareListener(onShareListener)
                .build()
                .show();
        RoomLog.eventWithAuthorId("stream_room_share_card_show", "", roomId, showId, userId);
    }

    /**
     * Confirm and cancel both dismiss and then call the same listener, so callers must compare
     * v.getId() with R.id.btn_confirm; v_close dismisses without calling it. An empty text keeps
     * the layout's default.
     */
    public void showTwoButtonDialog(FragmentManager manager, String title, String desc,
            String confirmText,
            String cancelText, View.OnClickListener onClickListener) {
        SimpleDialog.newInstance().setLayoutRes(R.layout.live_dialog_common).setViewConverter(
                new ViewConverter() {
                    @Override
                    protected void convertView(ViewHolder holder, DialogFragment fragment) {
                        if (!TextUtils.isEmpty(confirmText)) {
                            TextView confirm = holder.findView(R.id.btn_confirm);
                            confirm.setText(confirmText);
                        }
                        if (!TextUtils.isEmpty(cancelText)) {
                            TextView cancel = holder.findView(R.id.btn_cancel);
                            cancel.setText(cancelText);
                        }

                        if (!TextUtils.isEmpty(title)) {
                            TextView titleView = holder.findView(R.id.tv_title);
                            titleView.setText(title);
                        }

                        if (!TextUtils.isEmpty(desc)) {
                            TextView descView = holder.findView(R.id.tv_titledesc);
                            descView.setText(desc);
                        }

                        holder.findView(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (fragment != null) {
                                    fragment.dismissAllowingStateLoss();
                                }
                                if (onClickListener != null) {
                                    onClickListener.onClick(v);
                                }
                            }
                        });
                        holder.findView(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (fragment != null) {
                                    fragment.dismissAllowingStateLoss();
                                }
                                if (onClickListener != null) {
                                    onClickListener.onClick(v);
                                }
                            }
                        });
                        holder.findView(R.id.v_close).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (fragment != null) {
                                    fragment.dismissAllowingStateLoss();
                                }
                            }
                        });
                    }
                }).setShowBottom(false).setAnimStyle(0)
                .setWidth(280).setHeight(182).setDimAmount(0.3f)
                .showDialog(manager);
    }

    /**
     * Same button contract as showTwoButtonDialog: confirm and cancel both reach onClickListener,
     * close does not. The title text is fixed; only the avatar comes from the caller.
     */
    public void showExitFollowDialog(Context context, FragmentManager manager,
            String anchorAvatarUrl, View.OnClickListener onClickListener) {
        SimpleDialog.newInstance().setLayoutRes(R.layout.live_dialog_exit_star).setViewConverter(
                new ViewConverter() {
                    @Override
                    protected void convertView(ViewHolder holder, DialogFragment fragment) {

                        TextView titleView = holder.findView(R.id.tv_anchor_name);
                        titleView.setText("是否关注该主播？");

                        final AuthorLayout headView = holder.findView(R.id.v_head);
                        headView.loadImage(context, anchorAvatarUrl,
                                R.drawable.default_avatar_unlogineds);

                        holder.findView(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (fragment != null) {
                                    fragment.dismissAllowingStateLoss();
                                }
                                if (onClickListener != null) {
                                    onClickListener.onClick(v);
                                }
                            }
                        });
                        holder.findView(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (fragment != null) {
                                    fragment.dismissAllowingStateLoss();
                                }
                                if (onClickListener != null) {
                                    onClickListener.onClick(v);
                                }
                            }
                        });
                        holder.findView(R.id.v_close).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (fragment != null) {
                                    fragment.dismissAllowingStateLoss();
                                }
                            }
                        });
                    }
                }).setShowBottom(false).setAnimStyle(0)
                .setWidth(280).setHeight(228).setDimAmount(0.3f).showDialog(manager);
    }

    /**
     * showDialog is called before returning, so the caller receives a dialog that is already
     * shown. The confirm view only dismisses; what a dismissal does is set by the listener the
     * caller attaches.
     */
    public DialogFragment buildNetChangeDialog(FragmentManager manager) {
        return SimpleDialog.newInstance().setLayoutRes(R.layout.live_dialog_net_change).setViewConverter(
                new ViewConverter() {
                    @Override
                    protected void convertView(ViewHolder holder, DialogFragment fragment) {
                        holder.findView(R.id.id_dialog_confirm_view)
                                .setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (fragment != null) {
                                            fragment.dismissAllowingStateLoss();
                                        }
                                    }
                                });
                    }
                }).setShowBottom(false)
                .setAnimStyle(R.style.EnterExitAnimation).setWidth(280)
                .setHeight(200).setDimAmount(0.3f)
                .showDialog(manager);
    }

    /**
     * income is shown as its decimal string; for example, 1500 is displayed as 1500.
     */
    public void showIncomeDialog(FragmentManager manager, int income) {
        SimpleDialog.newInstance().setLayoutRes(R.layout.live_dialog_income).setViewConverter(
                new ViewConverter() {
                    @Override
                    protected void convertView(ViewHolder holder, DialogFragment fragment) {
                        TextView tvIncome = holder.findView(R.id.tv_income);
                        tvIncome.setText(String.valueOf(income));
                        holder.findView(R.id.v_close).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (fragment != null) {
                                    fragment.dismissAllowingStateLoss();
                                }
                            }
                        });
                    }
                }).setShowBottom(true).setAnimStyle(R.style.EnterExitAnimation)
                .setHeight(200).setDimAmount(0.3f)
                .showDialog(manager);
    }

    /**
     * contextRef.get() can be null if the activity was collected; it is passed on without a check.
     */
    public void showUserCard(long roomId, long anchorId) {
        if (fragmentManager == null || contextRef == null) {
            return;
        }
        new AudienceListDialog().show(fragmentManager, contextRef.get(), roomId, anchorId);
    }

    public void showToast(Context context, String hint) {
        ToastUtils.Toaster.show(context, hint);
    }

    /**
     * Unlike showTwoButtonDialog, there is only a confirm button, its listener runs before
     * dismissal, and the dialog is built with setOutCancel(false).
     */
    public void showConfirmDialog(FragmentManager manager, final String title, final String desc,
            final View.OnClickListener onClickListener) {
        SimpleDialog.newInstance().setLayoutRes(R.layout.live_dialog_confirm).setViewConverter(
                new ViewConverter() {
                    @Override
                    protected void convertView(ViewHolder holder, DialogFragment fragment) {
                        TextView tv = holder.findView(R.id.tv_title);
                        tv.setText(title);
                        tv = holder.findView(R.id.tv_titledesc);
                        tv.setText(desc);
                        holder.findView(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (onClickListener != null) {
                                    onClickListener.onClick(v);
                                }
                                if (fragment != null) {
                                    fragment.dismissAllowingStateLoss();
                                }

                            }
                        });
                    }
                }).setShowBottom(false).setAnimStyle(R.style.EnterExitAnimation)
                .setWidth(280).setHeight(182)
                .setOutCancel(false).setDimAmount(0.3f)
                .showDialog(manager);
    }

    /**
     * Overlays a speech-bubble guide on the activity's decor view, placed from the target button's
     * window coordinates; guide types other than 1 and 2 add nothing. A tap hides the overlay with
     * GONE but leaves it attached to the decor view.
     */
    public void showVoicePopGuide(Activity activity, View voiceView, View giftView,
            LiveActivityGuideResp.Guides guides) {
        if (guides == null) {
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(activity);
        final FrameLayout rootLayout = (FrameLayout) inflater
                .inflate(R.layout.live_voice_pop_guide, null);
        rootLayout.setOnClickListener(v -> rootLayout.setVisibility(View.GONE));
        TextView tvGuide = rootLayout.findViewById(android.support.v4.R.id.text);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) tvGuide
                .getLayoutParams();
        tvGuide.setText(guides.getText());
        /**
         * 引导类型 1：语音悬浮按鈕 2：礼物盒子引导
         */
        if (guides.getType() == 1) {
            tvGuide.setBackgroundResource(R.drawable.live_voice_pop_guide);
            // measure(0, 0) passes UNSPECIFIED specs, so the bubble reports its natural size with
            // the new background before any layout pass.
            tvGuide.measure(0, 0);
            int dh = tvGuide.getMeasuredHeight();
            int dw = tvGuide.getMeasuredWidth();
            int[] position = new int[2];
            /**
             * 参照语音悬浮按钮的位置，根据引导框的尺寸和按钮的宽度来绘制引导框的位置。
             */
            int vw = voiceView.getWidth();
            voiceView.getLocationInWindow(position);
            ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
            // Centres the bubble on the button. With the button at x 300 and 60 px wide and a 200
            // px bubble, leftMargin is 300 - 70 = 230, so the bubble spans 230 to 430 and its
            // middle, 330, matches the button's.
            layoutParams.leftMargin =
                    position[0] - ((dw - vw) / 2);
            // Puts the bubble's bottom edge 10 dp above the button's top edge.
            layoutParams.topMargin = position[1] - dh - DensityUtil
                    .dpToPx(AppContextHolder.getAppContext(), 10.0F);
            decorView.addView(rootLayout);
        } else if (guides.getType() == 2) {
            tvGuide.setBackgroundResource(R.drawable.live_gift_pop_guide);
            tvGuide.measure(0, 0);
            int dh = tvGuide.getMeasuredHeight();
            int dw = tvGuide.getMeasuredWidth();
            int[] position = new int[2];
            /**
             * 参照礼物按钮的位置，根据引导框的尺寸和按钮的宽度来绘制引导框的位置。
             */
            int vw = giftView.getWidth();
            giftView.getLocationInWindow(position);
            ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
            // Puts the bubble's right edge 20 dp to the right of the gift button's centre. With x
            // 900, width 100, a 300 px bubble and 20 dp = 60 px, leftMargin is 900 - (300 - 50 -
            // 60) = 710, so the right edge is 1010 = 950 + 60.
            layoutParams.leftMargin = position[0] - (dw - (vw / 2) - DensityUtil
                    .dpToPx(AppContextHolder.getAppContext(), 20.0F));
            layoutParams.topMargin = position[1] - dh - DensityUtil
                    .dpToPx(AppContextHolder.getAppContext(), 10.0F);
            decorView.addView(rootLayout);

        }
    }

    /**
     * The show event is reported right after showDialog and the close event from the dismiss
     * listener, so each shown dialog logs one pair once closed.
     */
    public void showLotteryResult(String vcoinsCount) {
        if (fragmentManager == null) {
            return;
        }

        final ViewConverter viewConverter = new ViewConverter() {
            @Override
            protected void convertView(ViewHolder holder, DialogFragment dialogFragment) {
                TextView countTextView = holder.findView(R.id.vcoins_count);
                countTextView.setText(vcoinsCount);
                final View close = holder.findView(R.id.close);
                close.setOnClickListener(v -> dialogFragment.dismissAllowingStateLoss());
            }
        };

        SimpleDialog.newInstance().setLayoutRes(R.layout.live_dialog_lottery_result)
                .setViewConverter(viewConverter).setHeight(286).setWidth(281)
                .setAnimStyle(R.style.live_lottery_dialog)
                .setShowBottom(false)
                .setDismissListener(
                        () -> LiveLogEvent.create().setEventType("stream_sent_lucky_close").report())
                .setDimAmount(0.3f)
                .showDialog(fragmentManager);

        LiveLogEvent.create().setEventType("stream_sent_lucky_show").report();
    }

    /**
     * Returns false when the key has never been saved, so the mobile-network warning appears until
     * it is first dismissed.
     */
    public boolean loadWifiLiveSetting() {
        return prefs.getBoolean("isAllowWifiLive", false);
    }

    public boolean isPausedState() {
        return isPaused;
    }

    /**
     * apply writes asynchronously; the only caller is showNetChangeDialog's dismiss listener, and
     * it always passes true.
     */
    private void saveWifiLiveSetting(boolean allow) {
        SharedPreferences.Editor ed = prefs.edit();
        ed.putBoolean("isAllowWifiLive", allow);
        ed.apply();
    }

    /**
     * Downloads on the io scheduler and handles the result on the main thread. Success hands the
     * local file to PushStreamManager, while a failed download or playAudio returning false calls
     * downloadStatus.error(). Success is never reported to downloadStatus.
     */
    public void loadAndPushStream(String url, String filePath,
            NormalAudioHolder.IDownloadStatus downloadStatus) {
        LiveAudioFiles.downloadAudio(url, filePath)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<String>() {
                    @Override
                    public void onSuccess(String s) {
                        onAudioDownloaded(s);
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        // Tracked so onPause also cancels a download that is still running.
                        disposables.add(d);
                    }

                    public void onAudioDownloaded(String localFile) {
                        if (!PushStreamManager.getInstance()
                                .playAudio(localFile, false)) {
                            if (downloadStatus != null) {
                                downloadStatus.error();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (downloadStatus != null) {
                            downloadStatus.error();
                        }
                    }
                });
    }

    /**
     * Marks the manager paused until the next attach, cancels every tracked request and download,
     * and closes the network warning if it is visible. Exceptions from the dismissal are swallowed
     * so pausing always finishes.
     */
    public void onPause() {
        isPaused = true;
        V8Log.logDebug("LM", "isPause release");
        if (disposables != null) {
            disposables.dispose();
        }
        try {
            // The field is cleared only when the dialog was showing; if it exists but is not
            // showing it stays set, and showNetChangeDialog will not open another.
            if (netChangeDialog != null && netChangeDialog.getDialog() != null && netChangeDialog
                    .getDialog().isShowing()) {
                netChangeDialog.dismissAllowingStateLoss();
                netChangeDialog = null;
            }
        } catch (Exception e) {

        }
    }
}
