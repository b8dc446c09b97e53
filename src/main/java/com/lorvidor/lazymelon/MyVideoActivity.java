/*
 * Plays a vertical pager of videos full screen, with a share menu, comment counts and chocliz
 * audio overlays for each video. handleIntent gets its list in one of two ways: from a single
 * "vid" extra, which loadVideo then replaces with the server's copy, or from a list that launch
 * puts into MemoryCache. onPageSelected moves currentIndex and previousIndex, sends playback to
 * UiThreadPool and posts scheduleVideoLoad. That method attaches the chocliz fragments, tells the
 * FeedComponents and refreshes counts. EventBus events and share callbacks change counts stored on
 * the VideoData objects and on leftComponent. A static currentActivity lets each new instance
 * finish the one before it.
 */
package com.lorvidor.lazymelon;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.gson.Gson;
import com.lorvidor.lazymelon.activity.feed_component.FeedComponent;
import com.lorvidor.lazymelon.activity.feed_component.FeedView;
import com.lorvidor.lazymelon.activity.feed_component.component.LeftComponent;
import com.lorvidor.lazymelon.adapter.VideoPagerVerticalAdapterNew;
import com.lorvidor.lazymelon.route.ServiceLocator;
import com.lorvidor.lazymelon.chat.PrivateChatActivity;
import com.lorvidor.lazymelon.commonlib.ClientConfig;
import com.lorvidor.lazymelon.commonlib.DensityUtil;
import com.lorvidor.lazymelon.commonlib.StringFormatUtils;
import com.lorvidor.lazymelon.commonlib.UiThreadPool;
import com.lorvidor.lazymelon.commonlib.UserInfoManager;
import com.lorvidor.lazymelon.dialog.ChoclizShareDialogActivity;
import com.lorvidor.lazymelon.eventbus.BooleanEvent;
import com.lorvidor.lazymelon.eventbus.DurationEvent;
import com.lorvidor.lazymelon.eventbus.IdListEvent;
import com.lorvidor.lazymelon.eventbus.PageEvent;
import com.lorvidor.lazymelon.eventbus.ParcelEvent;
import com.lorvidor.lazymelon.eventbus.ClickEvent;
import com.lorvidor.lazymelon.feed.ShareParams;
import com.lorvidor.lazymelon.feed.api.VideoShareService;
import com.lorvidor.lazymelon.libs.feed.FeedVideoHolder;
import com.lorvidor.lazymelon.libs.feed.pojo.GetShareInfoReq;
import com.lorvidor.lazymelon.libs.feed.pojo.GetShareInfoRsp;
import com.lorvidor.lazymelon.log.EventReporter;
import com.lorvidor.lazymelon.log.LogReporter;
import com.lorvidor.lazymelon.network.AuthorInfo.AuthorInfoReq;
import com.lorvidor.lazymelon.network.download.VideoSaveToAlbum;
import com.lorvidor.lazymelon.network.report.ReportCateGoryReq;
import com.zalretor.android.lib.pip.req.video.one.VideoOneReq;
import com.lorvidor.lazymelon.network.video.share.VideoShare;
import com.lorvidor.lazymelon.network.video.view.VideoDownRsp;
import com.lorvidor.lazymelon.network.video.view.VideoViewReq;
import com.lorvidor.lazymelon.param.AppData;
import com.lorvidor.lazymelon.param.log.ShareClick;
import com.lorvidor.lazymelon.param.log.VideoDislike;
import com.lorvidor.lazymelon.pip.Pip;
import com.lorvidor.lazymelon.util.NetworkUtil;
import com.lorvidor.lazymelon.qqshare.QQShareListener;
import com.lorvidor.lazymelon.squarevideo.SquareVideoLoader;
import com.lorvidor.lazymelon.squarevideo.VideoListCallback;
import com.lorvidor.lazymelon.squarevideo.VideoLoader;
import com.lorvidor.lazymelon.ui.core.VolumeChangeListener;
import com.lorvidor.lazymelon.ui.feed.VideoFeedCache;
import com.lorvidor.lazymelon.ui.feed.VolumeListenerRegistry;
import com.lorvidor.lazymelon.ui.feed.wrapper.NetTipController;
import com.lorvidor.lazymelon.ui.feed.wrapper.NetTipHost;
import com.lorvidor.lazymelon.uikit.app.BaseActivity;
import com.lorvidor.lazymelon.uikit.app.DisposableManager;
import com.lorvidor.lazymelon.uikit.dialog.ConfirmDialog;
import com.lorvidor.lazymelon.uikit.dialog.DialogFragment;
import com.lorvidor.lazymelon.uikit.dialog.DialogHelper;
import com.lorvidor.lazymelon.uikit.widget.toast.Toaster;
import com.lorvidor.lazymelon.util.EMConstant;
import com.lorvidor.lazymelon.util.EventLogger;
import com.lorvidor.lazymelon.util.PackageChecker;
import com.lorvidor.lazymelon.util.memcache.MemoryCache;
import com.lorvidor.lazymelon.utilView.MyVerticalViewPager;
import com.tencent.tauth.Tencent;
import com.zalretor.android.chocliz.repo.data.model.Chocliz;
import com.zalretor.android.chocliz.view.AudioPlayCallback;
import com.zalretor.android.chocliz.view.ChoclizAudioRecordFragment;
import com.zalretor.android.chocliz.view.ChoclizFragment;
import com.zalretor.android.chocliz.view.ChoclizTouchDelegate;
import com.zalretor.android.chocliz.view.MainFeedCallback;
import com.zalretor.android.chocliz.view.MyVideoChoclizFramgnet;
import com.zalretor.android.foundation.speedy.CodeThrowable;
import com.zalretor.android.foundation.speedy.okhttp.BaseRsp;
import com.zalretor.android.foundation.speedy.okhttp.RealRsp;
import com.zalretor.android.foundation.speedy.okhttp.RspCall;
import com.zalretor.android.jarvis.R;
import com.zalretor.android.lib.AppManger;
import com.zalretor.android.lib.core.base.param.CommentData;
import com.zalretor.android.lib.core.base.param.ReportItemData;
import com.zalretor.android.lib.core.base.param.feed.AuthorInfoRsp;
import com.zalretor.android.lib.core.base.param.feed.VideoData;
import com.zalretor.android.lib.util.AndroidUtil;
import com.zalretor.comment.AnimatorListenerWrapper;
import com.zalretor.comment.CommentFragment;
import com.zalretor.comment.bean.log.CommentUserOptionLog;
import com.zalretor.comment.eventbus.CommentNumEvent;
import com.zalretor.comment.eventbus.MyVideoOnPauseEvent;
import com.zalretor.comment.eventbus.MyVideoOnResumeEvent;
import com.zalretor.comment.eventbus.SingleVideoCommentEvent;
import com.zalretor.login.LoginManager2;
import com.zalretor.login.base.LoginKey;
import com.zalretor.login.listener.LoginListener;
import com.zalretor.login.wechat.WXShareManager;
import com.zalretor.libs.glide.ImageLoader2;
import com.zalretor.share.ShareMenuPopup;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * Registered with ARouter under this path, so it can be opened by route as well as through launch.
 */
@Route(path = "/act/myVideo")
public class MyVideoActivity extends BaseActivity implements
        ViewPager.OnPageChangeListener, FeedView, VolumeChangeListener, NetTipHost,
        AudioPlayCallback, MainFeedCallback {
    /**
     * Tag for the back-touch log and for the error logged when the report categories fail to load.
     */
    private static String logTag = "MyVideoActivity";
    private View overlayView;
    private LinearLayout.LayoutParams overlayParams;
    private ImageView avatarView;
    /**
     * Hidden by updateTitleForMode in the Jarvis package build; it holds the avatar view set up in
     * initUserViews.
     */
    public RelativeLayout userLayout;
    private MyVerticalViewPager videoViewPager;
    private VideoPagerVerticalAdapterNew pagerAdapter;
    private RelativeLayout rootLayout, titleLayout;
    private TextSwitcher categoryTitleSwitcher;
    private ViewGroup operationsLayout;
    /**
     * Built with this activity as its NetTipHost; its network receiver is unregistered in
     * onDestroy.
     */
    NetTipController feedWrapper;
    /**
     * Only initPlaySource creates it, and only for play sources 8 and 9, so it stays null for
     * other sources and each use checks for null.
     */
    VideoLoader moreVideoLoader;
    /**
     * Read from the "videoUid" extra only when play_source is 5; isProfileOfAuthor compares
     * against it.
     */
    long authorUid;
    int playSourceCode;

    /**
     * Owner flag from the intent: "1" selects the mine category mode, and null is replaced with
     * "0" before initViews uses it.
     */
    String isOwner;
    /**
     * Decimal start index as a string; setupAdapter parses it only on the cached-list path.
     */
    String videoIndex;
    /**
     * Integer, so null means getCategoryMode has not decided the mode yet; once set, it is kept
     * for the life of the activity, even across onNewIntent.
     */
    Integer categoryMode;
    private final int modeMine = 0;
    private final int modeFavorite = 1;
    private final int modeOther = 2;
    /**
     * currentIndex can equal videoList.size(); several methods check for that value and treat it
     * as having no real video.
     */
    private int currentIndex, previousIndex;
    /**
     * Placeholder until onCreate replaces it; initViews uses it as the title bar's top margin.
     */
    private int statusBarHeight = 1;
    private int playNumExchangeLogo;
    private String shareTitle, shareSubTitle;
    private Pip apiClient;
    Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * True between onResume and onPause; onAudioShareByChocliz opens the share dialog only while
     * it is set.
     */
    boolean isResumed = false;
    /**
     * Set by pauseCurrentVideo and cleared by resumeCurrentVideo; it controls the preload on
     * resume and the result of canResume.
     */
    boolean wasPaused   = false;
    ArrayList<FeedComponent> components = new ArrayList<>();
    private ShareMenuPopup sharePopup;
    /**
     * Starts as Push; initPlaySource replaces it from the play_source extra.
     */
    EMConstant.VideoPlaySource playSource = EMConstant.VideoPlaySource.Push;
    private VideoShareService shareService;
    /**
     * scheduleVideoLoad clears isVideoChanging, and stopAnimator clears isAnimating before ending
     * animatorSet.
     */
    boolean isVideoChanging = false, isAnimating = false;
    AnimatorSet animatorSet;
    /**
     * When true, onPause leaves the video running, and the next onResume clears the flag and skips
     * the resume steps once.
     */
    boolean bgPlay = false;
    /**
     * Sent to subscribers in an IdListEvent from onDestroy.
     */
    private List<Long> idList = new ArrayList<>();
    private String videoId;
    /**
     * Backing list for the pager; setupAdapter can swap this reference for a subList view of the
     * previous list.
     */
    private List<VideoData> videoList = new ArrayList<>();
    private View backView;
    private DisposableManager disposables;
    GestureDetector gestureDetector;
    private ChoclizFragment choclizFragment;
    private ChoclizAudioRecordFragment audioRecordFragment;
    ChoclizTouchDelegate touchDelegate;
    LeftComponent leftComponent;
    /**
     * Each callback reads videoList at currentIndex, so the menu is only valid while the current
     * page holds a real video.
     */
    private ShareMenuPopup.ShareMenuListener shareListener = new ShareMenuPopup.ShareMenuListener() {
        @Override
        public void onWechatShare() {
            final VideoData videoData = videoList.get(currentIndex);
            addDisposable(shareService
                    .prepareShareOfType(WXShareManager.ShareType.SCENESESSION, videoData)
                    .subscribe(result -> {
                        // BLANK is compared by reference as a sentinel result; only a real result
                        // goes on to count the share.
                        if (result == ShareParams.BLANK) {
                            Toaster.show("请先安装微信");
                            return;
                        }
                        // The local share count and the share report are updated only after the
                        // share has been prepared.
                        updateShareCount();
                    }, error -> Toaster.show("分享失败")));
        }

        @Override
        public void onWechatMomentsShare() {
            final VideoData videoData = videoList.get(currentIndex);
            // Same flow as the session share, but for the timeline scene.
            addDisposable(shareService
                    .prepareShareOfType(WXShareManager.ShareType.SCENETIMELINE, videoData)
                    .subscribe(result -> {
                        if (result == ShareParams.BLANK) {
                            Toaster.show("请先安装微信");
                            return;
                        }
                        updateShareCount();
                    }, error -> Toaster.show("分享失败")));
        }

        @Override
        public void onQqMomentsShare() {
            final VideoData videoData = videoList.get(currentIndex);
            // The QQ result arrives later through onActivityResult, which sends it to the Tencent
            // SDK.
            addDisposable(shareService
                    .prepareShareFromActivity(getHostActivity(), videoData)
                    .subscribe(result -> updateShareCount(), error -> Toaster.show("分享失败")));
        }

        @Override
        public void onDownloadMomentsShare() {
            final VideoData videoData = videoList.get(currentIndex);
            // With no network it only shows a toast; with a network it logs the click and then
            // starts the two-step download.
            if (NetworkUtil.isNetworkConnected(mContext)) {
                if (videoData != null) {
                    // The share source from the server or from buildShareUrl is used; when it is
                    // empty, the source "default" is logged instead.
                    EventLogger.getInstance().logEvent(new ShareClick(videoData, EMConstant.ShareMethod.Gallery,
                            TextUtils.isEmpty(shareSource) ? defaultShareSource : shareSource));
                    // First asks the server for a download URL; downloadVideo then saves whichever
                    // video is current when the response arrives.
                    requestDownloadUrl(videoData);
                }
            } else {
                Toaster.show(MyVideoActivity.this, "没有网络连接，请检查网络");
            }
        }

        @Override
        public void onReport() {
            showReportDialog();
        }

        @Override
        public void onDelete() {
            showDeleteDialog();
        }

        @Override
        public void onDislike() {
            final VideoData videoData = videoList.get(currentIndex);
            // Dislike only logs an event and shows a toast; no request is made here.
            EventLogger.getInstance().logEvent(new VideoDislike(videoData));
            Toaster.show(MyVideoActivity.this, "操作成功，将减少推荐相似内容");
        }

        @Override
        public void onCopyLink() {
            final VideoData videoData = videoList.get(currentIndex);
            // Logged with the same source fallback as the download share, before copyShareLink
            // runs.
            EventLogger.getInstance().logEvent(new ShareClick(videoData, EMConstant.ShareMethod.Url,
                    TextUtils.isEmpty(shareSource) ? defaultShareSource : shareSource));
            copyShareLink();
        }
    };
    /**
     * Finishes on ACTION_DOWN rather than on a full click, and returns false so the event still
     * reaches the view's other handlers.
     */
    private View.OnTouchListener backTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            Log.i(logTag, view.getId() + "_" + event.getAction());
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (view.getId() == R.id.layout_back) {
                    finish();
                }
            }
            return false;
        }
    };

    /**
     * Builds services first, then window flags and layout, then the API client and net-tip
     * controller. It replaces any earlier instance, registers with EventBus and measures the
     * status bar before handleIntent builds the views that need that height.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        shareService = ServiceLocator.getService(VideoShareService.class);
        disposables = new DisposableManager();
        // Lays content out behind the navigation bar; setStatusBarTransparent then makes the
        // status bar see-through.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        setStatusBarTransparent();
        setContentView(R.layout.activity_my_video_play);
        apiClient = MainApplication.getInstance().getPip();
        feedWrapper = new NetTipController(this);
        // Finishes any previous MyVideoActivity still registered as currentActivity, then records
        // this one.
        replaceInstance(this);
        // Registered before handleIntent so events posted during setup reach the subscribers;
        // onDestroy unregisters it.
        EventBus.getDefault().register(this);
        // Must run before handleIntent, because initViews uses this value as the title layout's
        // top margin.
        statusBarHeight = getStatusBarHeight();
        previousIndex = 0;
        currentIndex = 0;
        // false marks a first-time setup, so initViews runs; onNewIntent passes true to keep the
        // existing views.
        handleIntent(getIntent(), false);
    }

    /**
     * Share subscriptions are collected in the DisposableManager created in onCreate.
     */
    private void addDisposable(Disposable disposable) {
        disposables.add(disposable);
    }

    /**
     * newCreate true is the single-vid path: a plain adapter whose data loadVideo fills later.
     * false is the cached-list path: it strips a trailing placeholder item, sets the adapter and
     * picks the start page.
     */
    private void setupAdapter(boolean newCreate) {
        if (!newCreate) {
            // A last item with vid -1 is a placeholder. With five items ending in one, videoList
            // becomes a subList view of the first four; with only the placeholder, the list is
            // cleared.
            if (videoList.size() > 0 && videoList.get(videoList.size() - 1).getVid() == -1) {
                if (videoList.size() > 1) {
                    videoList = videoList.subList(0, videoList.size() - 1);
                } else {
                    videoList.clear();
                }
                pagerAdapter = new VideoPagerVerticalAdapterNew(this, videoList,
                        sharedPreferences);
            } else {
                pagerAdapter = new VideoPagerVerticalAdapterNew(this, videoList, sharedPreferences);
            }
            videoViewPager.setAdapter(pagerAdapter);
            // Integer.parseInt throws NumberFormatException for a non-numeric videoIndex; an empty
            // or missing index starts at page 0.
            if (!StringFormatUtils.isEmptyString(videoIndex)) {
                currentIndex = Integer.parseInt(videoIndex);
                // isNewIntent is only true after onNewIntent, and then the pager jumps to the last
                // item: with four videos, currentIndex becomes 3.
                if (isNewIntent && videoList.size() > 0) {
                    currentIndex = videoList.size() - 1;
                }
                // Negative indexes clamp to 0. An index at or past the list size, such as 7 with
                // five videos, keeps currentIndex at 7 and does not move the pager.
                if (currentIndex < 0) {
                    currentIndex = 0;
                }
                if (videoList.size() > currentIndex) {
                    // The holder is bound before setCurrentItem, so the target page already shows
                    // its video data when selected.
                    FeedVideoHolder holder = pagerAdapter.getHolder(currentIndex);
                    if (holder != null) {
                        holder.bindVideo(videoList.get(currentIndex));
                    }
                    videoViewPager.setCurrentItem(currentIndex);
                }
            } else {
                currentIndex = 0;
                videoViewPager.setCurrentItem(currentIndex);
            }
        } else {
            pagerAdapter = new VideoPagerVerticalAdapterNew(this, videoList, sharedPreferences);
            videoViewPager.setAdapter(pagerAdapter);
        }
        if (moreVideoLoader != null) {
            // Passes how many items remain after the current one; for example, ten videos at index
            // 7 gives 2.
            moreVideoLoader.onScrolled(videoList.size() - currentIndex - 1);
        }
    }

    /**
     * Maps the numeric play_source extra to a VideoPlaySource, and any code not listed becomes
     * Push. Codes 8 and 9 both mean the square page and also create a SquareVideoLoader for more
     * videos.
     */
    private void initPlaySource() {
        switch (playSourceCode) {
            case 1:
                playSource = EMConstant.VideoPlaySource.Favorite;
                break;
            case 2:
                playSource = EMConstant.VideoPlaySource.Notice;
                break;
            case 3:
                playSource = EMConstant.VideoPlaySource.Moment;
                break;
            case 4:
                playSource = EMConstant.VideoPlaySource.MyComment;
                break;
            case 5:
                playSource = EMConstant.VideoPlaySource.UserProfile;
                break;
            case 6:
                playSource = EMConstant.VideoPlaySource.Nearby;
                break;
            case 7:
                playSource = EMConstant.VideoPlaySource.town;
                break;
            case 9:
            case 8:
                playSource = EMConstant.VideoPlaySource.square_page;
                moreVideoLoader = new SquareVideoLoader();
                // Loaded pages come back through videoListCallback, which appends them to
                // videoList.
                moreVideoLoader.setListener(videoListCallback);
                ((SquareVideoLoader) moreVideoLoader).setLastPostId(
                        getIntent().getLongExtra("post_id", 0));
                break;
            default:
                playSource = EMConstant.VideoPlaySource.Push;
        }
    }

    /**
     * Set once by onNewIntent and never reset, so every later setupAdapter(false) starts at the
     * last item.
     */
    private boolean isNewIntent = false;
    /**
     * Shared by onCreate and onNewIntent; isReopen skips initViews so views are not built twice.
     * Later steps depend on views, fragments and the page listener being in place before the
     * adapter and the first load.
     */
    private void handleIntent(Intent intent, boolean isReopen) {
        videoIndex = intent.getStringExtra("videoIndex");
        isOwner = intent.getStringExtra("isOwner");
        // Defaulted before initViews, because ShareMenuPopup setup calls equals on this flag.
        if (isOwner == null) {
            isOwner = "0";
        }
        if (!isReopen) {
            initViews(isOwner);
        }
        playSourceCode = intent.getIntExtra("play_source", 0);
        videoId = intent.getStringExtra("vid");
        // Only the user-profile source (5) carries the author uid extra.
        if (playSourceCode == 5) {
            authorUid = intent.getLongExtra("videoUid", 0);
        }
        initPlaySource();
        playNumExchangeLogo = ClientConfig.getPlayNumExchangeLogo(this);
        checkOwnerFlag(isOwner);
        // Both fragment initialisers return early when their fragment is already attached, so a
        // reopen does not add a second copy.
        initChocliz();
        // Voice recording is set up only in the LazyMelon package build; elsewhere
        // audioRecordFragment stays null.
        if (PackageChecker.isLazyMelon()) {
            initAudioRecord();
        }
        // Set before setupAdapter, so setCurrentItem to a nonzero start page reaches
        // onPageSelected.
        videoViewPager.setOnPageChangeListener(MyVideoActivity.this);
        // Single-vid path: a stub VideoData holding only the vid fills page 0 until loadVideo
        // replaces the list with the server copy. Long.parseLong throws for a non-numeric vid.
        if (videoId != null) {
            VideoData videoData = new VideoData();
            videoData.setVid(Long.parseLong(videoId));
            videoList.add(videoData);
            setupAdapter(true);
            loadVideo(videoData.getVid(), false);
        } else {
            // Cached-list path: launch stores the list under KEY_CACHE_ID_LIST. A missing entry, a
            // non-List value or an empty list shows a toast and finishes, and the return stops the
            // rest of setup.
            Object videoListObject = MemoryCache.getInstance().get(KEY_CACHE_ID_LIST);
            if (videoListObject == null || !(videoListObject instanceof List)) {
                Toaster.show(this, "没有更多视频了");
                finish();
                return;
            }
            // Unchecked cast: the cached elements are assumed to be VideoData. On a reopen they
            // are appended to the existing videoList, which is not cleared first.
            List<VideoData> videoDatas = (List<VideoData>) videoListObject;
            if (videoDatas == null || videoDatas.size() <= 0) {
                Toaster.show(this, "没有更多视频了");
                finish();
                return;
            }
            addVideos(videoDatas);
            setupAdapter(false);
        }
        // Sets the first title without animation; later titles go through showTitle in
        // onPageSelected.
        if (videoList != null && videoList.size() > currentIndex) {
            categoryTitleSwitcher.setText(getCategoryTitle(videoList.get(currentIndex)));
        }
        // At index 0 no page change fires, so the first load is posted here; a nonzero start page
        // gets its load from onPageSelected.
        if (currentIndex == 0) {
            scheduleVideoLoad();
        }

        initGestureDetector();
        updateTitleForMode();
    }

    /**
     * Mine and favorite modes use a fixed title; every other mode shows the video's own category.
     */
    private String getCategoryTitle(VideoData videoData) {
        switch (getCategoryMode()) {
            case modeMine:
                return "我的视频";
            case modeFavorite:
                return "喜欢的视频";
            default:
                return videoData.getCategory();
        }
    }

    /**
     * Decided once and cached. The owner flag wins over the source: isOwner "1" with the favorite
     * source gives modeMine.
     */
    private int getCategoryMode() {
        if (categoryMode == null) {
            if ("1".equals(isOwner)) {
                categoryMode = modeMine;
            } else if (playSource == EMConstant.VideoPlaySource.Favorite) {
                categoryMode = modeFavorite;
            } else {
                categoryMode = modeOther;
            }
        }
        return categoryMode;
    }

    /**
     * True only when opened from a user profile and the uid is that profile's author.
     */
    public boolean isProfileOfAuthor(long uid) {
        return playSource == EMConstant.VideoPlaySource.UserProfile && uid == authorUid;
    }

    /**
     * Requests the author's info. On code A0000 with data it stores the user role on this
     * VideoData and then calls fetchAuthorIfNeeded, which makes a second request only when the
     * nickname is empty. Errors are ignored.
     */
    private void fetchUserRole(VideoData videoData) {
        AuthorInfoReq authorInfoReq = new AuthorInfoReq(videoData.getAuthorId());
        String json = new Gson().toJson(authorInfoReq);
        Call<BaseRsp> call = apiClient.getApi().getAuthorInfo(json);
        RspCall rspCall = new RspCall<RealRsp<AuthorInfoRsp>>(AuthorInfoRsp.class) {
            @Override
            public void onReturn(RealRsp<AuthorInfoRsp> rsp) {
                if ("A0000".equals(rsp.code) && rsp.data != null) {
                    videoData.setUser_role(rsp.data.getUser_role());
                    fetchAuthorIfNeeded(videoData);
                }
            }

            @Override
            public void onError(Throwable ex) {
            }
        };
        apiClient.asyncRequest(call, rspCall);
    }

    private void checkOwnerFlag(String ownerFlag) {
        if (!TextUtils.isEmpty(ownerFlag)) {
            if ("0".equals(ownerFlag)) {
            } else {
            }
        }
    }

    /**
     * Appends in order, then posts playIfLoaded, so playback starts only after the current setup,
     * including the adapter built right after this call, has finished.
     */
    private void addVideos(List<VideoData> videoDatas) {
        for (VideoData v : videoDatas) {
            videoList.add(v);
        }
        mainHandler.post(() -> playIfLoaded());
    }

    /**
     * Plays the pager's current holder if the list has data. On the square page, a current item
     * with author id 0 is refreshed from the server in place.
     */
    private void playIfLoaded() {
        if (!videoList.isEmpty()) {
            if (currentIndex < videoList.size()) {
                getCurrentVideoRowItemView().playVideo(getPlaySource(),
                        EMConstant.PlayListSource.normal, null);
            }
            if (isSquarePage()) {
                VideoData videoData = videoList.get(currentIndex);
                if (videoData.getAuthorId() == 0) {
                    // isUpdateExist true makes loadVideo copy the response into the existing item
                    // at currentIndex instead of replacing the list.
                    loadVideo(videoData.getVid(), true);
                }
            }
        }
    }
    private boolean isSquarePage() {
        return playSource == EMConstant.VideoPlaySource.square_page;
    }

    /**
     * Components resume first. A pending bgPlay is used up here and skips the resume steps.
     * Otherwise the video is resumed, and setVideoUnMute runs only when no chocliz audio is
     * playing and nothing is being recorded or uploaded.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isResumed = true;
        resumeComponents();
        if (bgPlay) {
            bgPlay = false;
            return;
        }
        resumeCurrentVideo();
        if (canPlayVideo() && !isRecordingOrUploading()) {
            setVideoUnMute();
        }
    }

    /**
     * With the screen off it returns before clearing wasPaused, so the preload still happens on a
     * later resume. It preloads only when the video was paused and the index is in range.
     */
    private void resumeCurrentVideo() {
        if (!isScreenOn()) {
            return;
        }
        if (!videoList.isEmpty() && wasPaused && currentIndex < videoList.size()) {
            getCurrentVideoRowItemView().preload(getPlaySource(),
                    EMConstant.PlayListSource.normal, null);
        }
        wasPaused = false;
        boolean wasActive = isResumed;
    }

    private boolean isScreenOn() {
        // PowerManager reports whether the screen is on; resumeCurrentVideo uses this to avoid
        // preloading while the screen is off.
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        return powerManager.isScreenOn();
    }

    /**
     * Components pause and isResumed is cleared even when bgPlay is set; only the video pause is
     * skipped.
     */
    @Override
    protected void onPause() {
        super.onPause();
        pauseComponents();
        isResumed = false;
        if (bgPlay) {
            return;
        }
        pauseCurrentVideo();
    }

    /**
     * Uses the pager's current item and stops early if it is past the list, so wasPaused is set
     * only when a real video was hidden. The chocliz audio is paused as well.
     */
    private void pauseCurrentVideo() {
        if (videoList.isEmpty()) {
            return;
        }
        int index = videoViewPager.getCurrentItem();
        if (index >= videoList.size()) {
            return;
        }
        wasPaused = true;
        if (index < videoList.size()) {
            getCurrentVideoRowItemView().setVisible(false);
        }
        pauseCommentAudio(false);
    }

    /**
     * Events carry a unique id, and only the instance whose hashCode matches reacts;
     * onAudioShareByChocliz passes this id to the share dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMyVideoResume(MyVideoOnResumeEvent event) {
        VideoData currentVideo = getCurrentVideoData();
        if (currentVideo != null && event.getUniqueId() == getUniqueId()) {
            resumeCurrentVideo();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMyVideoPause(MyVideoOnPauseEvent event) {
        VideoData currentVideo = getCurrentVideoData();
        if (currentVideo != null && event.getUniqueId() == getUniqueId()) {
            pauseCurrentVideo();
        }
    }

    /**
     * Identity hash of this instance, used to match pause and resume events meant for it.
     */
    @Override
    public int getUniqueId() {
        return this.hashCode();
    }

    /**
     * Tears down in order: the share source and volume listeners are reset and the current
     * controls are hidden. The closing events are posted before EventBus is unregistered. Then
     * adapter, components, touch delegate, chocliz fragment, login listener, loader and net
     * receiver are released, the static instance is cleared and VideoFeedCache is emptied.
     */
    @Override
    protected void onDestroy() {
        shareSource = "";
        VolumeListenerRegistry.getInstance().clearActiveListeners();
        // Controls are hidden only when the pager is on a real video, not on a page past the list.
        if (videoViewPager != null && videoList != null
                && videoViewPager.getCurrentItem() < videoList.size()) {
            getCurrentVideoRowItemView().hideControls();
        }

        // Both events are posted while this activity is still registered, so its own subscribers
        // can also receive them.
        EventBus.getDefault().post(new ClickEvent());
        EventBus.getDefault().post(new IdListEvent(idList));
        EventBus.getDefault().unregister(this);
        if (pagerAdapter != null) {
            pagerAdapter.release();
        }
        destroyComponents();
        if (touchDelegate != null) {
            touchDelegate.onClear();
        }
        if (choclizFragment != null) {
            choclizFragment.pauseChocliz();
            choclizFragment.reset(false);
            // A synchronous commit that is allowed after state saving, so the fragment is gone
            // before super.onDestroy.
            getSupportFragmentManager().beginTransaction().remove(choclizFragment).commitNowAllowingStateLoss();
        }
        LoginManager2.getInstance().removeEventListener(loginListener);
        if (moreVideoLoader != null) {
            moreVideoLoader.detachListener();
        }
        if (feedWrapper != null) {
            feedWrapper.unregisterNetReceiver();
        }
        // Clears the static reference only if it still points here, so a newer instance that
        // replaced this one stays registered.
        clearInstance();
        VideoFeedCache.getInstance().clear();
        super.onDestroy();
    }

    /**
     * A null intent is ignored. Otherwise isNewIntent is set before handleIntent, so setupAdapter
     * jumps to the last item.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent == null) {
            return;
        }
        isNewIntent = true;
        handleIntent(intent, true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes right away and returns true, so the base class never receives the back
        // key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Increments only the first video whose cid matches the comment; if none matches, nothing
     * changes.
     */
    private void updateCommentCount(CommentData comment) {
        for (VideoData data : videoList) {
            if (data.getCid() == comment.getCid()) {
                data.setCommentNum(data.getCommentNum() + 1);
                return;
            }
        }
    }

    /**
     * Builds the overlay, title bar, back button, category switcher, share popup, pager and
     * operation views in that order. leftComponent needs operationsLayout, and the loading view is
     * inflated last.
     */
    private void initViews(String ownerFlag) {
        overlayParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        overlayView = new View(this);
        // Alpha 128 of 255 makes the overlay roughly half-transparent black; it starts GONE.
        overlayView.setBackgroundColor(Color.argb(128, 0, 0, 0));
        overlayView.setVisibility(View.GONE);
        // addContentView places the overlay above the inflated layout inside the window's content
        // frame.
        getWindow().addContentView(overlayView, overlayParams);

        rootLayout = findViewById(R.id.root);
        titleLayout = findViewById(R.id.layout_video_title);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleLayout.getLayoutParams();
        // Changes the existing LayoutParams in place to push the title below the status bar; the
        // change applies at the next layout pass.
        params.setMargins(0, statusBarHeight, 0, 0);
        findViewById(R.id.video_title_area).bringToFront();
        backView = findViewById(R.id.layout_back);
        backView.setOnTouchListener(backTouchListener);
        // Both helpers widen the back view's touch area; the 100 argument goes to
        // AndroidUtil.setTouchDelegate.
        AndroidUtil.setTouchDelegate(backView, 100);
        AndroidUtil.enlargeViewTouchArea(backView);
        categoryTitleSwitcher = findViewById(R.id.category_title);
        // TextSwitcher asks the factory for its child views, and each one comes from
        // AndroidUtil.getPlayTitleTextView.
        categoryTitleSwitcher.setFactory(() -> createTitleView());
        sharePopup = new ShareMenuPopup(this, shareListener,
                ownerFlag.equals("0") ? 3 : 2);
        videoViewPager = findViewById(R.id.video_view_pager);
        operationsLayout = findViewById(R.id.layout_video_operations);
        initLeftComponent();
        initUserViews();
        initLoading();
    }

    private View createTitleView() {
        return AndroidUtil.getPlayTitleTextView(this);
    }

    /**
     * leftComponent is the only component this file adds; it then receives every lifecycle and
     * video-change call sent to components.
     */
    private void initLeftComponent() {
        leftComponent = new LeftComponent(false);
        leftComponent.onCreate(operationsLayout, this);
        components.add(leftComponent);
    }

    /**
     * Jarvis builds hide the operations and user views and show a fixed title; the square page
     * shows the same title in any build.
     */
    private void updateTitleForMode() {
        if (PackageChecker.isJarvis()) {
            operationsLayout.setVisibility(View.GONE);
            categoryTitleSwitcher.setText("广场");
            userLayout.setVisibility(View.GONE);
        }
        if (isSquarePage()) {
            categoryTitleSwitcher.setText("广场");
        }
    }

    /**
     * Loads share texts and the share source for this video, then shows the menu. On error the
     * menu still opens with whatever values are left from the last load.
     */
    @Override
    public void getShareInfoFromServer(final VideoData videoData) {
        GetShareInfoReq getShareInfoReq = new GetShareInfoReq(
                videoData.getVid(), videoData.getCategoryId(), 0, 0);
        String json = new Gson().toJson(getShareInfoReq);
        Call<BaseRsp> call = apiClient.getApi().getShareInfo(json);
        RspCall rspCall = new RspCall<RealRsp<GetShareInfoRsp>>(GetShareInfoRsp.class) {
            @Override
            public void onReturn(RealRsp<GetShareInfoRsp> rsp) {
                if (rsp != null && rsp.data != null) {
                    shareTitle = rsp.data.getTitle();
                    shareSubTitle = rsp.data.getSub_title();
                    // The server's ab value becomes shareSource, which the share callbacks prefer
                    // over "default".
                    shareSource = rsp.data.getAb();
                }
                showSharePop();
            }

            @Override
            public void onError(Throwable ex) {
                showSharePop();
            }
        };
        apiClient.asyncRequest(call, rspCall);
    }

    /**
     * The request callback can arrive after finish, so the popup is only shown while the activity
     * is not finishing.
     */
    @Override
    public void showSharePop() {
        if (!isFinishing()) {
            sharePopup.show();
        }
    }

    /**
     * Looks up the holder by the pager's current item, not by currentIndex. It returns null before
     * the adapter or pager exists.
     */
    @Override
    public FeedVideoHolder getCurrentVideoRowItemView() {
        if (pagerAdapter != null && this.videoViewPager != null) {
            return pagerAdapter.getHolder(this.videoViewPager.getCurrentItem());
        }
        return null;
    }

    /**
     * buildShareUrl also stores the chosen source into shareSource; after copying, the share count
     * rises by one.
     */
    private void copyShareLink() {
        AndroidUtil.copyToClipboard(this,buildShareUrl(TextUtils.isEmpty(shareSource) ? defaultShareSource : shareSource),"已复制到剪贴板");
        updateShareCount();
    }

    /**
     * Only the confirm button does anything: it deletes the current video and finishes the
     * activity.
     */
    private void showDeleteDialog() {
        DialogHelper.createAlert("删除", "确认删除选定的内容？", "取消", "确认")
                .show(new ConfirmDialog.OnButtonClickListener() {
                    @Override
                    public void onConfirmClick(View view,
                            DialogFragment fragment) {
                        deleteCurrentVideo();
                    }

                    @Override
                    public void onCancelClick(View view,
                            DialogFragment fragment) {
                    }
                }).show(getSupportFragmentManager(), "");
    }

    /**
     * Asks for a download URL for this video. A response without data is ignored, and errors are
     * silent.
     */
    private void requestDownloadUrl(VideoData videoData) {
        VideoViewReq req = new VideoViewReq(videoData);
        String json = new Gson().toJson(req);
        Call<BaseRsp> call = apiClient.getApi().getVideoDownUrl(json);
        RspCall rspCall = new RspCall<RealRsp<VideoDownRsp>>(VideoDownRsp.class) {
            @Override
            public void onReturn(RealRsp<VideoDownRsp> backData) {
                VideoDownRsp downRsp = backData.data;
                if (downRsp != null) {
                    downloadVideo(downRsp.getDownUrl());
                }
            }

            @Override
            public void onError(Throwable ex) {
            }
        };
        apiClient.asyncRequest(call, rspCall);
    }

    /**
     * Returns early while finishing. It saves the video that is current when the URL arrives,
     * which can differ from the one requested if the user swiped in between.
     */
    private void downloadVideo(String downUrl) {
        if (this.isFinishing()) {
            return;
        }
        VideoData currentVideo = getCurrentVideoData();
        if (currentVideo != null) {
            VideoSaveToAlbum videoSave = new VideoSaveToAlbum(this);
            videoSave.startToDownVideo(currentVideo, downUrl, MyVideoActivity.this);
        }
    }

    private void setCollected(boolean isCollected) {
        leftComponent.collectVideo(isCollected);
    }

    /**
     * Hides the controls and fires the delete request. It posts a PageEvent with the index so
     * other screens can react, then finishes right away; the result toast comes from the request
     * callback.
     */
    private void deleteCurrentVideo() {
        pagerAdapter.getHolder(currentIndex).hideControls();
        deleteVideo(videoList.get(currentIndex).getVid());
        EventBus.getDefault().post(new PageEvent(currentIndex));
        finish();
    }

    /**
     * Success and failure toasts both use texts from ClientConfig; the response body is not read.
     */
    private void deleteVideo(Long vid) {
        VideoOneReq videoOneReq = new VideoOneReq(vid);
        String json = new Gson().toJson(videoOneReq);
        Call<BaseRsp> call = apiClient.getApi().deleteVideo(json);
        RspCall rspCall = new RspCall<RealRsp<Object>>(Object.class) {
            @Override
            public void onReturn(RealRsp<Object> backData) {
                Toaster.show(MyVideoActivity.this,
                        ClientConfig.getVideoDeleteSucc(getApplicationContext()));
            }

            @Override
            public void onError(Throwable ex) {
                Toaster.show(MyVideoActivity.this,
                        ClientConfig.getVideoDeleteFail(getApplicationContext()));
            }
        };
        apiClient.asyncRequest(call, rspCall);
    }

    /**
     * State 0 is ViewPager's idle state. Once the pager settles on the last item, a toast says the
     * list has ended if a loader exists, has nothing more, and the source is not 8 or 9.
     */
    @Override
    public void onPageScrollStateChanged(int state) {
        if (state == 0) {
            if (currentIndex == videoList.size() - 1 && moreVideoLoader != null) {
                if (!moreVideoLoader.hasMore() && playSourceCode != 8 && playSourceCode != 9) {
                    Toaster.show(MainApplication.getInstance(),
                            "没有更多视频了～");
                }
            }
        }
        // Returns early on the page past the list or when the page did not change; otherwise the
        // new page's controls are shown once scrolling stops.
        if (currentIndex == videoList.size() || currentIndex == previousIndex) {
            return;
        }
        if (state == 0) {
            getCurrentVideoRowItemView().showControls();
        }
    }

    @Override
    public void onPageScrolled(int position, float percent, int offset) {
    }

    /**
     * Shows the loading view and reports the swipe before the indexes move, because
     * reportPageScroll compares the old currentIndex with the new position. It then updates the
     * indexes, animates the title, plays in the background and posts scheduleVideoLoad.
     */
    @Override
    public void onPageSelected(int position) {
        setLoadingVisible(true);
        reportPageScroll(position);
        previousIndex = currentIndex;
        currentIndex = position;
        if (moreVideoLoader != null) {
            // Passes the count after the new page: with twenty videos at position 17, that is 2.
            moreVideoLoader.loadIfNearEnd(videoList.size() - position - 1);
        }
        if (PackageChecker.isLazyMelon() && position < videoList.size()) {
            String category = videoList.get(position).getCategory();
            if (getCategoryMode() == modeOther) {
                // Moving forward uses the normal title animations and moving back uses the reverse
                // ones. The title animates only in modeOther and only in the LazyMelon build.
                if (previousIndex < currentIndex) {
                    showTitle(category, false);
                } else if (previousIndex > currentIndex) {
                    showTitle(category, true);
                }
            }
        }
        // The lambda returns a value, so UiThreadPool receives it as a Callable wrapping
        // refreshCurrentVideo.
        UiThreadPool.getInstance().submit(() -> refreshCurrentVideo());
        // The page past the list has no video, so the title is blanked and no load is scheduled.
        if (currentIndex == videoList.size()) {
            categoryTitleSwitcher.setText("");
            return;
        }
        scheduleVideoLoad();
    }

    /**
     * Hides the controls of the page just left, if it is a real, different page, and then plays
     * the current page.
     */
    private Object refreshCurrentVideo() throws Exception {
        if (previousIndex >= 0 && previousIndex < videoList.size() && previousIndex != currentIndex) {
            pagerAdapter.getHolder(previousIndex).hideControls();
        }
        if (currentIndex < videoList.size()) {
            if (currentIndex == previousIndex) {
                getCurrentVideoRowItemView().playVideo(getPlaySource(),
                        EMConstant.PlayListSource.normal, null);
            } else {
                getCurrentVideoRowItemView().playVideo(getPlaySource(),
                        EMConstant.PlayListSource.normal, null);
            }
        }
        return null;
    }

    /**
     * Only the square page reports swipes: a higher position than currentIndex reports "down", and
     * a lower one reports "up".
     */
    private void reportPageScroll(int position) {
        if (isSquarePage()) {
            if (currentIndex < position) {
                EventReporter.reportSlide("down");
            } else if (currentIndex > position) {
                EventReporter.reportSlide("up");
            }
        }
    }

    private EMConstant.VideoPlaySource getPlaySource() {
        return playSource;
    }

    /**
     * Makes this activity the active volume listener for the vid, so onVolumnChange events for it
     * reach this activity.
     */
    private void subscribeVideo(VideoData videoData) {
        VolumeListenerRegistry.getInstance().setActiveListener(videoData.getVid(), this);
    }

    /**
     * Runs 32 ms later and reads the pager's item at that moment, so after fast swipes it uses the
     * page where the user stopped. An empty list finishes the activity. The steps then attach
     * fragments, notify components, refresh counts and clear the change flags.
     */
    private void scheduleVideoLoad() {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (videoList.size() < 1) {
                    finish();
                    return;
                }
                VideoData currentVideo = videoList
                        .get(videoViewPager.getCurrentItem());
                subscribeVideo(currentVideo);
                if (choclizFragment != null) {
                    choclizFragment.pauseChocliz();
                    choclizFragment.reset(true);
                    choclizFragment.attach(currentVideo);
                    choclizFragment.lifecycleShow("");
                }
                if (audioRecordFragment != null) {
                    audioRecordFragment.attach(currentVideo);
                }
                notifyVideoChange(currentVideo, true);
                currentVideo.getFavorite();
                fetchUserRole(currentVideo);
                setCommentCount(currentVideo.getCommentNum());
                refreshShareAndFavorite(currentVideo);
                isVideoChanging = false;
                // Ends any running share animation, so it does not carry over to the new page.
                stopAnimator();
                resumeChoclizDisplay();
            }
        }, 32);
    }

    /**
     * end() jumps the set to its final values and fires its end callbacks; nothing happens unless
     * isAnimating was set.
     */
    private void stopAnimator() {
        if (isAnimating) {
            isAnimating = false;
            if (animatorSet != null) {
                animatorSet.end();
            }
        }
    }

    /**
     * The share animation plays only in LazyMelon builds. When the type matches the configured
     * auto-play type, chocliz playback starts from the first item.
     */
    public void playShareAnimation(int type) {
        if (PackageChecker.isLazyMelon()) {
            leftComponent.showShareAnim(type);
        }
        if (type == ClientConfig.getAutoPlayShareType(MainApplication.getInstance())) {
            autoPlayIfNotRecording();
        }
    }

    /**
     * Skipped when there is no current video or while recording; choclizFragment is assumed to
     * exist here.
     */
    private void autoPlayIfNotRecording() {
        if (getCurrentVideoData() == null) {
            return;
        }
        if (audioRecordFragment != null && audioRecordFragment.isRecording()) {
            return;
        }
        choclizFragment.autoPlayFromFirst();
    }

    /**
     * Sends the author request only when the video's nickname is empty.
     */
    public void fetchAuthorIfNeeded(VideoData videoData) {
        if (TextUtils.isEmpty(videoData.getNickName())) {
            AuthorInfoReq authorInfoReq = new AuthorInfoReq(videoData.getAuthorId());
            String json = new Gson().toJson(authorInfoReq);
            Call<BaseRsp> call = apiClient.getApi().getAuthorInfo(json);
            RspCall rspCall = new RspCall<RealRsp<AuthorInfoRsp>>(AuthorInfoRsp.class) {
                @Override
                public void onReturn(RealRsp<AuthorInfoRsp> data) {
                    if (data != null) {
                        AuthorInfoRsp authorData = data.data;
                    }
                }

                @Override
                public void onError(Throwable ex) {
                }
            };
            apiClient.asyncRequest(call, rspCall);
        }
    }

    /**
     * For request code 10103 with a current video, the result goes to the Tencent SDK with a
     * QQShareListener for that video.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10103) {
            if (getCurrentVideoData() != null) {
                Tencent.onActivityResultData(requestCode, resultCode, data,
                        new QQShareListener(this, getCurrentVideoData()));
            }
        }
    }

    /**
     * On a double tap over a real video, the like animation plays at the touch point, and
     * setCollected(false) is called when the video is not yet a favorite. Every touch on the pager
     * goes through this detector.
     */
    private void initGestureDetector() {
        gestureDetector = new GestureDetector(this,
                new GestureDetector.SimpleOnGestureListener() {

                    @Override
                    public boolean onDoubleTap(MotionEvent e) {
                        if (videoList.size() > 0
                                && videoViewPager.getCurrentItem() < videoList
                                        .size()) {
                            showLikeAnimation((int) e.getX(), (int) e.getY());
                            boolean isCollect = videoList.get(
                                    videoViewPager.getCurrentItem())
                                    .getFavorite();
                            if (!isCollect) {
                                setCollected(false);
                            }
                        }
                        return super.onDoubleTap(e);
                    }

                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        return super.onSingleTapConfirmed(e);
                    }
                });
        videoViewPager.setClickable(true);
        videoViewPager.setLongClickable(true);
        videoViewPager.setOnTouchListener((v, event) -> onVideoTouch(v, event));
    }

    /**
     * When the detector reports the event as handled, returning true skips the pager's own touch
     * handling for it.
     */
    private boolean onVideoTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * The view is 160 dp square; the margins centre it horizontally on the tap and put its bottom
     * edge at the tap. At 480 px, a tap at (540, 900) gives margins of 300 and 420.
     */
    private void showLikeAnimation(int fx, int fy) {
        final LottieAnimationView likeView = new LottieAnimationView(this);
        likeView.setAnimation("ani_feed_icon_like_double.json");
        int size = DensityUtil.dp2px(this, 160);
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                size, size);
        param.setMargins(fx - size / 2, fy - size, 0, 0);
        rootLayout.addView(likeView, param);
        likeView.addAnimatorListener(new Animator.AnimatorListener() {

            private void removeLikeView(final LottieAnimationView likeView) {
                rootLayout.removeView(likeView);
            }

            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Posted, so the view is removed after the animator's end callback has returned.
                mainHandler.post(() -> removeLikeView(likeView));
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }
        });
        likeView.playAnimation();
    }

    /**
     * Increments the count stored on the video and shows it, then reports the share to the server.
     * Null is ignored.
     */
    private void incrementShareCount(VideoData videoData) {
        if (videoData != null) {
            long shareNum = videoData.getShareNum() + 1;
            videoData.setShareNum(shareNum);
            leftComponent.setShareNum(shareNum, false);
            reportShare(videoData);
        }
    }

    public void updateShareCount() {
        VideoData currentVideo = getCurrentVideoData();
        incrementShareCount(currentVideo);
    }

    /**
     * Used wherever shareSource is still empty.
     */
    private String defaultShareSource = "default";
    /**
     * Filled by getShareInfoFromServer or buildShareUrl, and reset to empty in onDestroy.
     */
    private String shareSource = "";

    /**
     * Stores fromWhere into shareSource as a side effect. It fills the share URL template from
     * EMConstant with eleven values in a fixed order, URL-encoding the nickname and avatar. It
     * returns an empty string when there is no current video.
     */
    private String buildShareUrl(String fromWhere) {
        this.shareSource = fromWhere;
        VideoData videoData = getCurrentVideoData();
        if (videoData != null) {
            String vid = String.valueOf(videoData.getVid());
            String vName = AppData.getInstance(this).getvName();
            String vApp = AppData.getInstance(this).getvApp();
            String ab = videoData.getAb();
            String pcId = AppData.getInstance(this).getPcId();
            String cid = String.valueOf(videoData.getCid());
            String id = videoData.getImpressionId();
            String net = getNetworkInfo();
            String uid = UserInfoManager.getUserId(this);
            String head = UserInfoManager.getUserIcon(this);
            // A missing avatar becomes an empty string, so the encoder never receives null.
            if (head == null) {
                head = "";
            }
            return String.format(EMConstant.getShareStoreBrandUrl(this), vid, vName,
                    vApp, ab, pcId, cid, id,
                    URLEncoder.encode(net), uid,
                    URLEncoder.encode(head), fromWhere);
        } else {
            return "";
        }
    }

    /**
     * Indexed by currentIndex, not the pager item; it returns null when currentIndex is at or past
     * the list end.
     */
    @Override
    public VideoData getCurrentVideoData() {
        if (currentIndex < videoList.size()) {
            return videoList.get(currentIndex);
        }
        return null;
    }

    @Override
    public int getStatusBarHeight() {
        return getStatusBarHeights();
    }

    @Override
    public boolean isFeedFinishing() {
        return isFinishing();
    }

    /**
     * Set from outside; onPause and onResume read it to leave playback untouched once.
     */
    @Override
    public void setBgPlay(boolean isPlay) {
        this.bgPlay = isPlay;
    }

    @Override
    public int getColumnCount() {
        return videoList.size();
    }

    public void setCommentCount(int commentCount) {
        leftComponent.setCommentNum(commentCount);
    }

    /**
     * Shows the comment text in the centre of the root layout. Text size shrinks from 40 to 20,
     * alpha drops from 1.0 to 0.2 and the text moves from -100 to 100 in Y, all together over 1000
     * ms; it is removed at the end.
     */
    private void showCommentToast(CommentData comment) {
        TextView textView = new TextView(this);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setTextColor(Color.WHITE);
        textView.setText(comment.getContent());
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        param.addRule(RelativeLayout.CENTER_IN_PARENT);
        rootLayout.addView(textView, param);
        textView.bringToFront();
        ObjectAnimator textAnimator = ObjectAnimator.ofFloat(textView,
                "textSize", 40f, 20f);
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(textView, "alpha",
                1.0f, 0.2f);
        ObjectAnimator translateAnimator = ObjectAnimator.ofFloat(textView,
                "translationY", -100, 100f);
        // This local set has the same name as the animatorSet field but is separate from it, so
        // stopAnimator does not touch it.
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator anim) {
                new Handler(Looper.getMainLooper()).post(() -> {
                    removeTextView(textView);
                });
            }
        });
        animatorSet.setDuration(1000);
        animatorSet.play(textAnimator).with(alphaAnimator)
                .with(translateAnimator);
        animatorSet.start();
    }

    /**
     * Loads one video by vid, tagged with the play source. Any code other than A0000 finishes the
     * activity. isUpdateExist copies the data into the current item; otherwise the list is
     * replaced and page 0 is bound and played. Every error also finishes, with a toast first for
     * V0002.
     */
    private void loadVideo(final Long vid, final boolean isUpdateExist) {
        VideoOneReq videoOneReq = new VideoOneReq(vid,
                playSource.toString());
        String json = new Gson().toJson(videoOneReq);
        Call<BaseRsp> call = apiClient.getApi().getVideoOne(json);
        RspCall rspCall = new RspCall<RealRsp<VideoData>>(VideoData.class) {
            @Override
            public void onReturn(RealRsp<VideoData> backData) {
                if (!"A0000".equals(backData.code)) {
                    finish();
                    return;
                }
                VideoData videoData = backData.data;
                if (isUpdateExist) {
                    // Copies into the existing object, so references already held elsewhere stay
                    // valid.
                    videoList.get(currentIndex).copy(videoData);
                } else {
                    // Clears and refills the same list object instead of assigning a new one, then
                    // gives it to the adapter again.
                    videoList.clear();
                    videoList.add(videoData);
                    if (getCategoryMode() == modeOther) {
                        categoryTitleSwitcher.setText(videoData.getCategory());
                    }
                    pagerAdapter.setData(videoList);
                    pagerAdapter.getHolder(0).bindVideo(videoData);
                    pagerAdapter.getHolder(0).playVideo(getPlaySource(),
                            EMConstant.PlayListSource.normal, null);
                }
                setCommentCount(videoData.getCommentNum());
                refreshShareAndFavorite(videoData);

            }

            @Override
            public void onError(Throwable ex) {
                if (ex instanceof CodeThrowable) {
                    String code = ((CodeThrowable) ex).code;
                    if ("V0002".equals(code)) {
                        Toaster.show(MainApplication.getInstance(), "此视频已下架，请看下一条吧～");
                    }
                }
                ex.printStackTrace();
                finish();
            }
        };
        apiClient.asyncRequest(call, rspCall);
    }

    private void removeTextView(TextView textView) {
        rootLayout.removeView(textView);
    }

    /**
     * showLeft selects the reverse animations used when swiping back; both animations are set
     * before the text changes so they apply to this change.
     */
    private void showTitle(String title, boolean showLeft) {
        if (showLeft) {
            categoryTitleSwitcher.setInAnimation(AnimationUtils.loadAnimation(
                    MyVideoActivity.this, R.anim.anim_title_text_in_reverse));
            categoryTitleSwitcher.setOutAnimation(AnimationUtils.loadAnimation(
                    MyVideoActivity.this, R.anim.anim_title_text_out_reverse));
        } else {
            categoryTitleSwitcher.setInAnimation(AnimationUtils.loadAnimation(
                    MyVideoActivity.this, R.anim.anim_title_text_in));
            categoryTitleSwitcher.setOutAnimation(AnimationUtils.loadAnimation(
                    MyVideoActivity.this, R.anim.anim_title_text_out));
        }
        categoryTitleSwitcher.setText(title);
    }

    /**
     * Reports the share with empty callbacks, so the local count set by incrementShareCount stays
     * whether or not this request succeeds.
     */
    private void reportShare(VideoData videoData) {
        VideoShare videoShare = new VideoShare(videoData);
        String json = new Gson().toJson(videoShare);
        Call<BaseRsp> call = apiClient.getApi().shareVideo(json);
        RspCall rspCall = new RspCall<RealRsp<Object>>(Object.class) {
            @Override
            public void onReturn(RealRsp<Object> backData) {
            }

            @Override
            public void onError(Throwable ex) {
            }
        };
        apiClient.asyncRequest(call, rspCall);
    }

    /**
     * Fetches the report categories. A null or empty list is ignored; otherwise UserReportActivity
     * opens with the categories and the vid of the pager's current item. Errors are only logged.
     */
    private void showReportDialog() {
        ReportCateGoryReq categoryReq = new ReportCateGoryReq(0);
        String json = new Gson().toJson(categoryReq);
        Call<BaseRsp> call = apiClient.getApi().getReportCategory(json);
        RspCall rspCall = new RspCall<RealRsp<ReportItemData[]>>(ReportItemData[].class) {
            @Override
            public void onReturn(RealRsp<ReportItemData[]> backData) {
                ReportItemData[] data = backData.data;
                if (data == null) {
                    return;
                }
                // putParcelableArrayList requires an ArrayList, so the array is copied into one.
                List<ReportItemData> list = new ArrayList<ReportItemData>(Arrays.asList(data));
                if (list.size() > 0) {
                    Intent intent = new Intent(MyVideoActivity.this,
                            UserReportActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelableArrayList("category",
                            (ArrayList<ReportItemData>) list);
                    bundle.putLong("vid", videoList.get(
                            videoViewPager.getCurrentItem()).getVid());
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }

            @Override
            public void onError(Throwable ex) {
                Log.i(logTag, ex.toString());
            }
        };
        apiClient.asyncRequest(call, rspCall);
    }

    /**
     * A comment on the current video updates the count and the UI; otherwise the matching video in
     * the list is incremented without a UI change. The text toast appears in both cases.
     */
    private void onCommentAdded(CommentData commentData) {
        VideoData currentVideoData = getCurrentVideoData();
        if (currentVideoData != null && currentVideoData.getCid() == commentData.getCid()) {
            currentVideoData.setCommentNum(currentVideoData.getCommentNum() + 1);
            setCommentCount(currentVideoData.getCommentNum());
        } else {
            updateCommentCount(commentData);
        }
        showCommentToast(commentData);
    }

    /**
     * Always applies to the current video: a delete subtracts deleteNum and anything else adds
     * one. For example, 10 comments with 3 deleted gives 7.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnRefreshCommentNum(CommentNumEvent commentData) {
        VideoData currentVideoData = getCurrentVideoData();
        if (currentVideoData != null) {
            if (commentData.isDelete) {
                currentVideoData.setCommentNum(
                        currentVideoData.getCommentNum() - commentData.deleteNum);
            } else {
                currentVideoData.setCommentNum(currentVideoData.getCommentNum() + 1);
            }
            setCommentCount(currentVideoData.getCommentNum());
        }
    }

    /**
     * This returns the nick name, then the bound nick name if the nick name is empty, and a single
     * space if both are null. It never returns null.
     */
    private String getNetworkInfo() {
        String net = null;
        net = UserInfoManager.getNickName(this);
        if (TextUtils.isEmpty(net)) {
            net = UserInfoManager.getBindNickName(this);
        }
        // Only a null bind nickname is replaced; an empty one is returned unchanged.
        if (net == null) {
            net = " ";
        }
        return net;
    }

    public void refreshShareAndFavorite(final VideoData videoData) {
        leftComponent.setShareAndFavoriteNum(videoData);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnRefreshComment(SingleVideoCommentEvent event) {
        onCommentAdded(event.commentData);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnRefreshComment(DurationEvent durationEvent) {
        VideoData currentVideoData = getCurrentVideoData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnPageColumnChangEvent(ParcelEvent parcelEvent) {
    }

    /**
     * Each BooleanEvent logs a like_comment option for the current video, if there is one.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPageRowChangEvent(BooleanEvent event) {
        VideoData videoData = getCurrentVideoData();
        if (videoData != null) {
            EventLogger.getInstance()
                    .logEvent(new CommentUserOptionLog("single_page", "like_comment",
                            videoData));
        }
    }

    @Override
    public FragmentActivity getFeedActivity() {
        return this;
    }

    /**
     * This screen has no live layout, so callers get null.
     */
    @Override
    public RelativeLayout getLiveLayout() {
        return null;
    }

    @Override
    public void openLeftDrawerLayout() {
    }

    @Override
    public void startPopupRequest() {
    }

    @Override
    public void pausePlayback() {
    }

    @Override
    public void hideMsgView() {
    }

    @Override
    public Activity getHostActivity() {
        return this;
    }

    /**
     * Tells shared feed code that this is not the main feed.
     */
    @Override
    public boolean isMainFeedView() {
        return false;
    }

    @Override
    protected boolean isSwipeBack() {
        // Turns on the base activity's swipe-back behaviour for this screen.
        return true;
    }

    void resumeComponents() {
        for (int i = 0; i < components.size(); i++) {
            components.get(i).onResume();
        }
    }

    void pauseComponents() {
        for (int i = 0; i < components.size(); i++) {
            components.get(i).onPause();
        }
    }

    void destroyComponents() {
        for (int i = 0; i < components.size(); i++) {
            components.get(i).onDestroy();
        }
    }

    /**
     * Passes userClicked through unchanged; scheduleVideoLoad always sends true.
     */
    void notifyVideoChange(VideoData videoData, boolean userClicked) {
        for (int i = 0; i < components.size(); i++) {
            FeedComponent component = components.get(i);
            component.onVideoChange(videoData, userClicked);
        }
    }

    /**
     * Returns early only when the field is set and a fragment tagged "chocliz" is already
     * attached. The commit is asynchronous, so the fragment's view may not exist yet when the
     * callback is set.
     */
    private void initChocliz() {
        if (choclizFragment != null
                && getSupportFragmentManager().findFragmentByTag("chocliz") != null) {
            return;
        }
        choclizFragment = MyVideoChoclizFramgnet.newInstance();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.feed_chocliz_container, choclizFragment, "chocliz")
                .commitAllowingStateLoss();
        choclizFragment.setAudioPlayCallback(this);
    }

    /**
     * Assumes choclizFragment is set; handleIntent creates it before any load is scheduled.
     */
    private void resumeChoclizDisplay() {
        choclizFragment.resumeCurrentPauseChocliz();
        choclizFragment.showChoclizConstain();
    }

    /**
     * Uses a synchronous commit, so the record fragment is attached before its listeners are set.
     */
    private void initAudioRecord() {
        if (audioRecordFragment != null && getSupportFragmentManager().findFragmentByTag("chocliz_record") != null) {
            return;
        }
        audioRecordFragment = new ChoclizAudioRecordFragment();
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.ll_record_root, audioRecordFragment,
                        "chocliz_record").commitNowAllowingStateLoss();
        audioRecordFragment.setOnAudioStatusListener(audioStatusListener);
        audioRecordFragment.setMainFeedCallback(this);
    }

    public void pauseCommentAudio(boolean needRelease) {
        choclizFragment.pauseChocliz();
    }

    /**
     * When isUT is false the record fragment's audio plays; in both cases the current video holder
     * is released.
     */
    @Override
    public void setVideoMute(boolean isUT) {
        if (audioRecordFragment != null) {
            if (!isUT) {
                audioRecordFragment.audioPlay();
            }
        }
        FeedVideoHolder currentVideoRowItemView = getCurrentVideoRowItemView();
        if (currentVideoRowItemView != null) {
            currentVideoRowItemView.release();
        }
    }

    /**
     * Builds the touch delegate once, from the target's hit rectangle at this moment; touches in
     * that area on the pager go to chocliz. Without choclizFragment nothing is built, and a later
     * call can try again.
     */
    @Override
    public void attachTargetView(View targetView) {
        if (touchDelegate == null) {
            Rect delegateArea = new Rect();
            targetView.getHitRect(delegateArea);
            if (choclizFragment != null) {
                touchDelegate = new ChoclizTouchDelegate(delegateArea,
                        targetView, choclizFragment);
                findViewById(R.id.video_view_pager).setTouchDelegate(touchDelegate);
                touchDelegate.attachTargetView(targetView);
            }
        }
    }

    /**
     * A sent chocliz is inserted only when its cid equals the current video's vid; an unsent one
     * is inserted regardless. Failure and cancel both call setVideoUnMute.
     */
    ChoclizAudioRecordFragment.OnAudioStatusListener audioStatusListener
            = new ChoclizAudioRecordFragment.OnAudioStatusListener() {

        @Override
        public void onAudioSuccess(Chocliz chocliz, boolean isSend,
                String serverErrorReason) {
            if (isSend) {
                VideoData videoData = getCurrentVideoData();
                if (videoData != null && videoData.getVid() == chocliz.cid) {
                    choclizFragment.insertChocliz(chocliz, isSend);
                }
            } else {
                choclizFragment.insertChocliz(chocliz, isSend);
            }
        }

        @Override
        public void onAudioFail(Chocliz chocliz) {
            setVideoUnMute();
        }

        @Override
        public void onAudioCancel(int cid) {
            setVideoUnMute();
        }

        @Override
        public void copyFile(String from, File to) {
        }
    };

    /**
     * Pauses the current video holder and the record fragment's audio, if either exists.
     */
    @Override
    public void setVideoUnMute() {
        FeedVideoHolder current = getCurrentVideoRowItemView();
        if (current != null) {
            current.pause();
        }
        if (audioRecordFragment != null) {
            audioRecordFragment.audioPause();
        }
    }

    public void deleteCurrentChocliz() {
        choclizFragment.deleteCurrentPlayingChocliz();
    }

    private AudioManager audioManager;

    /**
     * Gets the AudioManager lazily from the application context and returns the music stream
     * volume; any exception returns 0.
     */
    @Override
    public int getCurrentVolume() {
        try {
            if (audioManager == null) {
                audioManager = (AudioManager) AppManger.getInstance()
                        .getApp().getSystemService(Context.AUDIO_SERVICE);
            }
            if (audioManager != null) {
                return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            }
        } catch (Exception e) {
            return 0;
        }
        return 0;
    }

    /**
     * An empty result means the JSON could not be built, so no chat screen opens.
     */
    @Override
    public void jump2PrivateChat(Chocliz chocliz) {
        String content = buildChoclizJson(chocliz);
        if (!TextUtils.isEmpty(content)) {
            Intent intent = new Intent(this, PrivateChatActivity.class);
            intent.putExtra("type", 11);
            intent.putExtra("data", content);
            startActivity(intent);
        }
    }

    /**
     * All ids are sent as strings. root_comment_id falls back to comment_id when it is 0, so
     * comment 55 with root 0 sends "55". Video fields are added only when a current video exists,
     * and a JSONException returns an empty string.
     */
    private String buildChoclizJson(@NonNull Chocliz chocliz) {
        JSONObject data = new JSONObject();
        try {
            data.put("t_uid", String.valueOf(chocliz.uid));
            data.put("nick_name", chocliz.nick_name);
            data.put("user_icon", chocliz.user_icon);
            data.put("comment_id", String.valueOf(chocliz.comment_id));
            data.put("root_comment_id",
                    String.valueOf(chocliz.root_comment_id == 0 ? chocliz.comment_id : chocliz.root_comment_id));
            data.put("comment_mp3_url", chocliz.mp3_url);
            data.put("comment_mp3_duration", chocliz.duration);
            data.put("is_alive", chocliz.is_alived);
            VideoData curVideoData = getCurrentVideoData();
            if (curVideoData != null) {
                data.put("comment_vid", String.valueOf(curVideoData.getVid()));
                data.put("comment_cover", curVideoData.getLogo());
                data.put("category_id", String.valueOf(curVideoData.getCategoryId()));
            }
            return data.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Keyed by the creation time; it swaps the avatar on login and logout and is removed in
     * onDestroy.
     */
    private LoginKey loginListener = new LoginKey(String.valueOf(System.currentTimeMillis())) {
        @Override
        public void onLoginSuccess() {
            loadLoggedInAvatar();
        }
        @Override
        public void onLogout() {
            loadDefaultAvatar();
        }
    };
    /**
     * Shared key between launch, which stores the list, and handleIntent, which reads it.
     */
    private static final String KEY_CACHE_ID_LIST = "id_data_list";

    /**
     * Adds a one-shot animation to the container and shows it; at the end it posts a task that
     * clears all children and hides the container.
     */
    @Override
    public void showLottieAnimator() {
        final LottieAnimationView lottieAnimationView = new LottieAnimationView(this);
        lottieAnimationView.setAnimation("cvoice_icon_control_thumb.json");
        final LinearLayout container = findViewById(R.id.ll_audio_favorite_container);
        container.addView(lottieAnimationView);
        container.setVisibility(View.VISIBLE);
        lottieAnimationView.addAnimatorListener(new AnimatorListenerWrapper() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (null != mainHandler) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            container.removeAllViews();
                            container.setVisibility(View.GONE);
                        }
                    });
                }
            }
        });
        lottieAnimationView.playAnimation();
    }

    /**
     * Opens the share dialog only for a chocliz on the current video and only while resumed,
     * passing the unique id so pause and resume events route back here.
     */
    @Override
    public void onAudioShareByChocliz(Chocliz chocliz) {
        VideoData curVideoData = getCurrentVideoData();
        if (curVideoData != null && curVideoData.getCid() == chocliz.cid) {
            if (chocliz != null && isResumed) {
                ChoclizShareDialogActivity.start(curVideoData, chocliz, 1, getUniqueId());
            }
        }
    }

    private void initUserViews() {
        userLayout = findViewById(R.id.rl_user);
        avatarView = findViewById(R.id.player_center_group);
        avatarView.setOnClickListener(v -> onPlayerCenterClick(v));
        initAvatar();
        // Registered here and removed in onDestroy, so avatar changes apply while the activity
        // lives.
        LoginManager2.getInstance().addEventListener(loginListener);
    }

    /**
     * A logged-in user opens the profile for their own user id, unless this screen was opened from
     * that same profile; a logged-out user is sent to login. The id is parsed with Long.parseLong.
     */
    private void onPlayerCenterClick(View v) {
        if (UserInfoManager.isLogin(this)) {
            if (isProfileOfAuthor(Long.parseLong(UserInfoManager.getUserId(this)))) {
                return;
            }
            openUserProfile(Long.parseLong(UserInfoManager.getUserId(this)));
        } else {
            login(EMConstant.LoginPageSource.single_page.toString());
        }
    }

    /**
     * Logs the author-page visit only when there is a current video, but the profile opens in both
     * cases.
     */
    private void openUserProfile(long authorUid) {
        VideoData videoData = getCurrentVideoData();
        if (videoData != null) {
            LogReporter
                    .getInstance()
                    .reportAuthorPage(MainApplication.getInstance(),
                            "VideoPage", videoData.getCategoryId(),
                            authorUid,
                            videoData.getIs_alived());
        }
        UserProfileActivity.start(this, authorUid);
    }

    private void initAvatar() {
        if (UserInfoManager.isLogin(this)) {
            loadLoggedInAvatar();
        } else {
            loadDefaultAvatar();
        }
    }

    /**
     * Each login call passes a new LoginKey with the given page source.
     */
    public void login(String source) {
        LoginManager2.getInstance().setSource(source).login((LoginListener) new LoginKey());
    }

    private void loadLoggedInAvatar() {
        ImageLoader2.with(mContext).load(UserInfoManager.getUserIcon(mContext))
                .placeholder(R.drawable.default_avatar_unlogineds).circleCrop().into(avatarView);
    }

    private void loadDefaultAvatar() {
        ImageLoader2.with(mContext)
                .load(Integer.valueOf(R.drawable.default_avatar_unlogineds)).circleCrop().into(avatarView);
    }

    /**
     * Passes uid 0, so launch adds no videoUid extra.
     */
    public static void launch(Context context, String isOwner,
            String videoIndex, List list, int playSourceCode) {
        launch(context, isOwner, videoIndex, list, 0, playSourceCode);
    }

    /**
     * Puts the list into the shared MemoryCache, replacing any earlier list under the same key.
     * CLEAR_TOP reuses an existing instance through onNewIntent, and a non-Activity context also
     * needs NEW_TASK.
     */
    public static void launch(Context context, String isOwner,
            String videoIndex, List list, long uid, int playSourceCode) {
        MemoryCache.getInstance().put(KEY_CACHE_ID_LIST, list);
        Intent intent = new Intent(context, MyVideoActivity.class);
        Bundle data = new Bundle();
        data.putString("videoIndex", videoIndex);
        data.putString("isOwner", isOwner);
        data.putInt("play_source", playSourceCode);
        // Only a positive uid is passed on as the videoUid extra.
        if (uid > 0) {
            data.putLong("videoUid", uid);
        }
        intent.putExtras(data);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Mutes when chocliz audio is playing or a recording or upload is running, then fades out the
     * loading view in every case.
     */
    public void updateMuteState() {
        if (!canPlayVideo() || isRecordingOrUploading()) {
            setVideoMute(isRecordingOrUploading());
        }
        setLoadingVisible(false);
    }

    private boolean canPlayVideo() {
        return choclizFragment == null || !choclizFragment.isPlayingAudio();
    }

    private boolean isRecordingOrUploading() {
        return audioRecordFragment != null && (
                audioRecordFragment.isRecording() || audioRecordFragment.isUploading());
    }

    /**
     * Holds the latest instance; replaceInstance finishes the one registered before it.
     */
    public static MyVideoActivity currentActivity;

    public static void replaceInstance(MyVideoActivity other) {
        if (currentActivity != null) {
            currentActivity.finish();
        }
        currentActivity = other;
    }

    public void clearInstance() {
        if (this == currentActivity) {
            currentActivity = null;
        }
    }

    /**
     * setVideoMute(true) skips the record fragment's playback and only releases the video holder.
     */
    public void pauseFeedAudio() {
        if (!isFinishing()){
            pauseCommentAudio(true);
            setVideoMute(true);
        }
    }

    public void removeFeedAudio() {
        if (!isFinishing()) {
            deleteCurrentChocliz();
        }
    }

    /**
     * Ignores other vids. For the current one, mute releases the holder and unmute pauses it.
     */
    @Override
    public void onVolumnChange(long vid, boolean mute) {
        VideoData current = getCurrentVideoData();
        if (current == null) {
            return;
        }
        if (vid == current.getVid()) {
            FeedVideoHolder holder = getCurrentVideoRowItemView();
            if (holder == null) {
                return;
            }
            if (mute) {
                holder.release();
            } else {
                holder.pause();
            }
        }
    }

    /**
     * Preloads the current holder and re-attaches both fragments to the pager's current video.
     * Unlike scheduleVideoLoad, it does not call lifecycleShow or notify components.
     */
    @Override
    public void resumePlayback() {
        FeedVideoHolder holder = getCurrentVideoRowItemView();
        if (holder != null) {
            holder.preload(getPlaySource(),
                    EMConstant.PlayListSource.normal, null);
        }
        if (videoList.size() > videoViewPager.getCurrentItem()) {
            VideoData videoData = videoList
                    .get(videoViewPager.getCurrentItem());
            if (choclizFragment != null) {
                choclizFragment.pauseChocliz();
                choclizFragment.reset(true);
                choclizFragment.attach(videoData);
            }
            if (audioRecordFragment != null) {
                audioRecordFragment.attach(videoData);
            }
        }
    }

    /**
     * True once resumeCurrentVideo has cleared wasPaused, or before any pause.
     */
    public boolean canResume() {
        return !wasPaused;
    }

    /**
     * Created on the first fade-out and reused after that.
     */
    ObjectAnimator loadingFadeAnimator;
    private ViewStub loadingStub;
    private LottieAnimationView loadingAnimView;

    /**
     * A ViewStub can only be inflated once; initViews calls this only on first setup.
     */
    private void initLoading() {
        loadingStub = findViewById(R.id.video_loading_progress_bar_stub_bottom);
        loadingAnimView = (LottieAnimationView)loadingStub.inflate();
        setLoadingVisible(true);
    }

    public void setLoadingVisible(boolean visible) {
        if (visible) {
            showLoading();
        } else {
            fadeOutLoading();
        }
    }

    /**
     * Cancelling the fade first makes its cancel listener stop the Lottie animation, and
     * playAnimation then restarts it at full opacity.
     */
    public void showLoading() {
        if (loadingFadeAnimator != null) {
            loadingFadeAnimator.cancel();
        }
        loadingAnimView.setVisibility(View.VISIBLE);
        loadingAnimView.setAlpha(1.0f);
        loadingAnimView.playAnimation();
    }

    private void fadeOutLoading() {
        if (loadingFadeAnimator == null) {
            createLoadingFade();
        }
        loadingFadeAnimator.start();
    }

    /**
     * Fades from opaque to transparent over 600 ms. End and cancel both stop the Lottie animation,
     * and the view stays visible at alpha 0.
     */
    private void createLoadingFade() {
        loadingFadeAnimator = ObjectAnimator.ofFloat(loadingAnimView, "alpha", 1.0f, 0.0f);
        loadingFadeAnimator.setDuration(600);
        loadingFadeAnimator.addListener(new AnimatorListenerWrapper() {
            @Override
            public void onAnimationEnd(Animator animation) {
                loadingAnimView.cancelAnimation();
            }
            @Override
            public void onAnimationCancel(Animator animation) {
                loadingAnimView.cancelAnimation();
            }
        });
    }

    /**
     * The bundle goes to CommentFragment.createFragment, and the dialog is shown with an empty
     * tag.
     */
    public void showCommentDialog(Bundle bundle) {
        CommentFragment fragment = CommentFragment.createFragment(bundle);
        fragment.show(getSupportFragmentManager(), "");
    }

    /**
     * Appends each loaded page to videoList and calls notifyDataSetChanged, which ViewPager needs
     * after its data changes.
     */
    VideoListCallback videoListCallback = new VideoListCallback() {
        @Override
        public void onVideoListLoaded(List<VideoData> videos) {
            videoList.addAll(videos);
            pagerAdapter.notifyDataSetChanged();
        }
    };
}
