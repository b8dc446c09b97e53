/*
 * Shows the home video feed, where each vertical item is a horizontal pager of video fragments.
 * Videos come either from the host activity's cache or from the presenter's loadPage calls, arrive
 * through showVideos, and reach handleVideos, which appends them to or replaces them in the column
 * adapter. The shared singletons FeedPositionTracker (the current column and each column's row)
 * and VideoFeedCache locate the visible video for taps, argument-driven jumps and tip updates. A
 * push or h5 video that arrives before the feed is ready is held in pendingVideos and retried
 * through the weak handler's message 1234. Registration with EventBus and the login manager
 * happens in onCreate and initData and is undone in onDestroy.
 */
package com.lorvidor.lazymelon.ui.feed;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;

import com.airbnb.lottie.LottieAnimationView;
import com.lorvidor.lazymelon.MainApplication;
import com.lorvidor.lazymelon.SplashScreenActivity;
import com.lorvidor.lazymelon.adstrategy.a.VideoDataUtils;
import com.lorvidor.lazymelon.commonlib.ClientConfig;
import com.lorvidor.lazymelon.commonlib.UiThreadPool;
import com.lorvidor.lazymelon.commonlib.UserInfoManager;
import com.lorvidor.lazymelon.commonlib.WeakHandler;
import com.lorvidor.lazymelon.eventbus.VisibilityEvent;
import com.lorvidor.lazymelon.feed.api.VideoHotTopicService;
import com.lorvidor.lazymelon.libs.feed.FixFeedRecyclerView;
import com.lorvidor.lazymelon.network.download.DownloaderWrapper;
import com.lorvidor.lazymelon.player.FeedLoadListener;
import com.lorvidor.lazymelon.push2.ClipboardLaunchHandler;
import com.lorvidor.lazymelon.route.ServiceLocator;
import com.lorvidor.lazymelon.ui.core.LifecycleObserverProvider;
import com.lorvidor.lazymelon.ui.core.LifecycleVisibility;
import com.lorvidor.lazymelon.ui.core.VideoDataListener;
import com.lorvidor.lazymelon.ui.feed.adapter.FourFeedColumnAdapter;
import com.lorvidor.lazymelon.ui.feed.compat.FeedPagerSnapHelper;
import com.lorvidor.lazymelon.ui.feed.contract.FeedContract;
import com.lorvidor.lazymelon.ui.feed.presenter.FeedPageView;
import com.lorvidor.lazymelon.ui.feed.presenter.FeedPresenter;
import com.lorvidor.lazymelon.ui.feed.presenter.HotTopicPresenterFactory;
import com.lorvidor.lazymelon.ui.feed.view.FourFeedRowViewPager;
import com.lorvidor.lazymelon.ui.feed.view.SwipeRefreshView;
import com.lorvidor.lazymelon.ui.feed.wrapper.FeedGuideView;
import com.lorvidor.lazymelon.ui.feed.wrapper.FeedPlayStateManager;
import com.lorvidor.lazymelon.ui.feed.wrapper.FeedVideoUtils;
import com.lorvidor.lazymelon.ui.feed.wrapper.NetTipController;
import com.lorvidor.lazymelon.ui.feed.wrapper.NetTipHost;
import com.lorvidor.lazymelon.ui.main.FeedHost;
import com.lorvidor.lazymelon.ui.main.tip.FeedHScrollTip;
import com.lorvidor.lazymelon.ui.main.tip.FeedInitScrollTip;
import com.lorvidor.lazymelon.ui.main.tip.FeedVScrollTip;
import com.lorvidor.lazymelon.ui.main.tip.FlowerEventTip;
import com.lorvidor.lazymelon.ui.main.tip.PushGuideTip;
import com.lorvidor.lazymelon.uikit.app.BasePresenter;
import com.lorvidor.lazymelon.uikit.app.BaseFragment;
import com.lorvidor.lazymelon.uikit.config.BottomBarConfig;
import com.lorvidor.lazymelon.uikit.behavior.BottomSheetBehavior;
import com.lorvidor.lazymelon.uikit.density.StatusBarUtils;
import com.lorvidor.lazymelon.uikit.event.HScrollTipShowEvent;
import com.lorvidor.lazymelon.uikit.startup.StartupPopManager;
import com.lorvidor.lazymelon.uikit.widget.toast.Toaster;
import com.lorvidor.lazymelon.util.CollectionUtil;
import com.lorvidor.lazymelon.util.EMConstant;
import com.lorvidor.lazymelon.util.NetworkUtil;
import com.lorvidor.lazymelon.util.PackageChecker;
import com.lorvidor.lazymelon.util.PlaySourceHolder;
import com.lorvidor.lazymelon.util.ScreenSizeUtils;
import com.lorvidor.uhplayer.event.VideoGuideEvent;
import com.lorvidor.uhplayer.event.VideoOpenEvent;
import com.zalretor.android.jarvis.R;
import com.zalretor.android.lib.core.base.param.feed.VideoData;
import com.zalretor.android.logging.Logger2;
import com.zalretor.cloud.Cloud;
import com.zalretor.comment.AnimatorListenerWrapper;
import com.zalretor.libs.location.LocationHelper;
import com.zalretor.login.LoginManager2;
import com.zalretor.login.base.LoginKey;
import com.zalretor.vc.callback.StateListener;

import io.rong.imlib.RongIMClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 首页 Feed 流：竖向 RecyclerView 的每一项是一行可左右切换的视频。
 */
public class FeedFragment extends BaseFragment implements WeakHandler.WeakMessageListener, FeedLoadListener,
        LifecycleObserverProvider, VideoDataListener, FeedContract.View, SwipeRefreshView.OnRefreshListener, NetTipHost, StateListener {
    /**
     * Shared flag that the horizontal-scroll tip clears when it scrolls; a posted runnable sets it
     * back to true 1500 ms later. Because onStop drops all handler callbacks, that runnable can be
     * lost, so onCreate, initData, onViewCreated, onPageShown, onPause and onResume each set the
     * flag back to true.
     */
    public static boolean canAutoScroll = true;
    private LottieAnimationView loadingView;
    private LottieAnimationView loadingViewBottom;
    private VideoHotTopicService hotTopicService;
    /**
     * True between onPageShown and onPageHidden; showLoadEnd shows its error toast only while this
     * is set.
     */
    private boolean resumed;

    /**
     * Bottom sheet for hot topics, built in onViewCreated and released in onDestroyView; single
     * tap and the back key dismiss it first when it is showing.
     */
    private FeedPageView bottomSheetController;
    /**
     * Fragment arguments kept from initData until a push video is merged into the first page or
     * refreshData consumes them after the first type-2 load end.
     */
    private Bundle pendingArguments;
    /**
     * Copy of a first page held back while the push video is not yet available; message 1234
     * replays it through handleVideos, and refreshData can add a video at its front.
     */
    private List<VideoData> pendingVideos;
    private View activityView;
    private ViewStub loadingStub;
    private ViewStub loadingStubBottom;
    ObjectAnimator loadingFadeAnimator;
    ObjectAnimator bottomLoadingFadeAnimator;
    private FixFeedRecyclerView feedRecyclerView;
    private FeedPagerSnapHelper pagerSnapHelper;
    private FourFeedColumnAdapter columnAdapter;
    private LinearLayoutManager layoutManager;
    private ActivityFragment activityFragment;
    private NetTipController feedStateHelper;
    private FeedHScrollTip hScrollTip;
    private FeedInitScrollTip initScrollTip;
    private FeedVScrollTip vScrollTip;
    private FeedGuideView videoGuideHelper;
    private View videoGuideTextView, videoScrollGuideView;
    /**
     * Delivers messages to handleWeakMessage and runs all delayed work in this class; onStop
     * clears everything queued on it.
     */
    WeakHandler weakHandler = new WeakHandler(this);
    /**
     * Makes the first type-2 load end, and only that one, apply pendingArguments through
     * refreshWithArguments.
     */
    private boolean firstLoad = true;

    public static FeedFragment newInstance(Bundle bundle) {
        FeedFragment feedVideoFragment = new FeedFragment();
        feedVideoFragment.setArguments(bundle);
        return feedVideoFragment;
    }

    /**
     * Time of the last double tap; single taps within 500 ms of it are ignored so that a double
     * tap does not also toggle play or pause.
     */
    private long lastDoubleTapTime;
    // 登录状态监听器
    private LoginKey loginListener = new LoginKey() {
        @Override
        public void onLoginSuccess() {
            Log.e("xgroup", "login success mainfeed uid = " + RongIMClient.getInstance().getCurrentUserId());
            onUserLoggedIn();
        }

        @Override
        public void onLogout() {
            onUserLoggedOut();
        }
    };

    /**
     * Gesture listener that the column adapter gets in initData; both callbacks locate the current
     * video fragment the same way: the tracker's current column is the adapter position, and that
     * column's row position picks the page in its horizontal pager.
     */
    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            lastDoubleTapTime = System.currentTimeMillis();
            int col = FeedPositionTracker.getInstance().getCurrentColumn();
            FourFeedColumnViewHolder holder = (FourFeedColumnViewHolder) feedRecyclerView.findViewHolderForAdapterPosition(col);
            // The column's view holder is absent while it is off screen or not yet laid out, so
            // the tap is not consumed.
            if (holder == null) {
                return false;
            }
            Fragment fragment = holder.rowViewPager.getFragment(FeedPositionTracker.getInstance().getRowPosition(col));
            if (fragment instanceof VideoFragment) {
                ((VideoFragment) fragment).onTouchFeed(e);
            }
            return super.onDoubleTap(e);

        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // For example, with a double tap at t=1000 and a confirmed single tap at t=1300, the
            // difference is 300, which is not above 500, so nothing happens; at t=1600 the tap
            // proceeds.
            if (System.currentTimeMillis() - lastDoubleTapTime > 500) {
                // An open bottom sheet takes the tap: it is closed and the video is left alone.
                if (bottomSheetController != null && bottomSheetController.isShowing()) {
                    bottomSheetController.dismiss();
                    return false;
                }
                dispatchTap(e);
            }
            return super.onSingleTapConfirmed(e);
        }

    };

    @Override
    protected BasePresenter createPresenter() {
        return createFeedPresenter();
    }

    @Nullable
    @Override
    public Activity getHostActivity() {
        return super.getActivity();
    }

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_feed;
    }

    /**
     * 执行点击分发
     */
    private void dispatchTap(MotionEvent event) {
        // Tapping to pause is gated by the remote "feed_stop_is_open" switch, so with that switch
        // off a tap never reaches the video.
        if (isFeedStopEnabled()) {
            int col = FeedPositionTracker.getInstance().getCurrentColumn();
            FourFeedColumnViewHolder holder = (FourFeedColumnViewHolder) feedRecyclerView.findViewHolderForAdapterPosition(col);
            if (holder == null) {
                return;
            }
            Fragment fragment = holder.rowViewPager.getFragment(FeedPositionTracker.getInstance().getRowPosition(col));

            if (fragment instanceof VideoFragment) {
                ((VideoFragment) fragment).togglePlayPause(event);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 服务初始化
        hotTopicService = ServiceLocator.getService(VideoHotTopicService.class);

        // Each of the three tips is a lifecycle observer of this fragment and also gets explicit
        // onPause/onResume calls from onPageHidden/onPageShown.
        hScrollTip = new FeedHScrollTip();
        getLifecycle().addObserver(hScrollTip);
        canAutoScroll = true;
        hScrollTip.setScrollListener(new FeedHScrollTip.ScrollListener() {
            @Override
            public void onScroll() {
                canAutoScroll = false;
                weakHandler.postDelayed(() -> restoreAutoScroll(), 1500L);
            }

            private void restoreAutoScroll() {
                canAutoScroll = true;
            }
        });

        initScrollTip = new FeedInitScrollTip();
        getLifecycle().addObserver(initScrollTip);

        vScrollTip = new FeedVScrollTip();
        getLifecycle().addObserver(vScrollTip);

        EventBus.getDefault().register(this);
    }

    @Override
    public void initData() {
        // Order matters below: the loading view must exist before showCacheFeed, because its
        // no-video path calls toggleLoading, which reads loadingView.
        canAutoScroll = true;
        pendingArguments = getArguments();
        // The presenter follows this fragment's lifecycle; getLifecycleObserver also returns it,
        // cast to LifecycleVisibility.
        getLifecycle().addObserver((LifecycleObserver) mPresenter);

        feedRecyclerView = (FixFeedRecyclerView) rootView.findViewById(R.id.feed_recycler_pager);
        layoutManager = new FixedLinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false);
        layoutManager.setItemPrefetchEnabled(true);
        layoutManager.setAutoMeasureEnabled(false);
        feedRecyclerView.setLayoutManager(layoutManager);
        // Listeners are cleared before the presenter's gesture detector is added, so repeated
        // setup cannot stack duplicate scroll listeners.
        feedRecyclerView.clearOnScrollListeners();
        // The snap helper is created only once and reused if initData runs again; the presenter's
        // gesture detector is given the same helper that pages the list.
        if (pagerSnapHelper == null) {
            pagerSnapHelper = new FeedPagerSnapHelper();
        }
        pagerSnapHelper.attachToRecyclerView(feedRecyclerView);
        ((FeedContract.AbsFeedPresenter) mPresenter).getGestureDetector().attachSnapHelper(pagerSnapHelper);
        feedRecyclerView.addOnScrollListener(((FeedContract.AbsFeedPresenter) mPresenter).getGestureDetector());
        columnAdapter = new FourFeedColumnAdapter(weakHandler, getChildFragmentManager());
        columnAdapter.setGestureListener(gestureListener);
        feedRecyclerView.setAdapter(columnAdapter);

        initLoadingView();
        showCacheFeed();

        feedStateHelper = new NetTipController(this);
        LoginManager2.getInstance().addEventListener(loginListener);

        blankViewStub = (ViewStub) rootView.findViewById(R.id.blank_view_stub);

        // The guide overlay exists only when PackageChecker.isLazyMelon() is true; the guide event
        // handler skips null, so events are ignored otherwise.
        if (PackageChecker.isLazyMelon()) {//遮罩只能在这个渠道显示
            videoGuideHelper = new FeedGuideView(rootView);
        }

        //判断当前是否登陆
        if (UserInfoManager.isLogin(getContext())) {
            onUserLoggedIn();
        } else {
            onUserLoggedOut();
        }
    }

    private void initLoadingView() {
        loadingStub = (ViewStub) rootView.findViewById(R.id.video_loading_progress_bar_stub);
        // The top indicator loops indefinitely (repeat count -1) and starts visible, so the screen
        // shows loading until videos or an open event hide it.
        loadingView = (LottieAnimationView) loadingStub.inflate();
        loadingView.setRepeatCount(-1);
        loadingView.setVisibility(View.VISIBLE);
        loadingView.playAnimation();
        loadingStubBottom = (ViewStub) rootView.findViewById(R.id.video_loading_progress_bar_stub_bottom);
        loadingViewBottom = (LottieAnimationView) loadingStubBottom.inflate();
    }

    /**
     * Hides at once without a fade; a fade already running is not cancelled.
     */
    private void hideLoading() {
        loadingView.cancelAnimation();
        loadingView.setVisibility(View.GONE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnOpenVideoEvent(VideoOpenEvent videoAvailableEvent) {
        hideLoading();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void videoGuideEvent(VideoGuideEvent event) {
        // Guide event types 0 to 3 map to update, dismiss, answer guide and hide; any other type
        // is ignored.
        if (videoGuideHelper != null) {
            switch (event.getType()) {
                case 0:
                    videoGuideHelper.updateGuide();
                    break;
                case 1:
                    videoGuideHelper.dismissGuide();
                    break;
                case 2:
                    videoGuideHelper.showAnswerGuide();
                    break;
                case 3:
                    videoGuideHelper.hideGuide();
                    break;
                default:
                    break;
            }
        }
    }

    public void toggleLoading(boolean show) {
        if (show) {
            showLoading();
        } else if (loadingView.getVisibility() == View.VISIBLE) {
            fadeOutLoading();
        }
    }

    public void showLoading() {
        // Android's Animator.cancel also fires onAnimationEnd, whose listener sets the view GONE,
        // so visibility and alpha have to be restored after the cancel, not before.
        if (loadingFadeAnimator != null) {
            loadingFadeAnimator.cancel();
        }
        loadingView.setVisibility(View.VISIBLE);
        loadingView.setAlpha(1);
        loadingView.playAnimation();
    }

    private void fadeOutLoading() {
        // The fade animator is built lazily once and restarted on every later fade-out.
        if (loadingFadeAnimator == null) {
            createLoadingFadeAnimator();
        }
        loadingFadeAnimator.start();
    }

    private void createLoadingFadeAnimator() {
        // Fades alpha from 1 to 0 over 600 ms; a completed fade hides the view and stops the
        // animation, while a cancelled one only stops the animation and leaves visibility to the
        // caller.
        loadingFadeAnimator = ObjectAnimator.ofFloat(loadingView, "alpha", 1, 0);
        loadingFadeAnimator.setDuration(600);
        loadingFadeAnimator.addListener(new AnimatorListenerWrapper() {
            @Override
            public void onAnimationEnd(Animator animation) {
                loadingView.cancelAnimation();
                loadingView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                loadingView.cancelAnimation();
            }
        });
    }

    public void setBottomLoading(boolean show) {
        if (show) {
            showBottomLoading();
        } else {
            fadeOutBottomLoading();
        }
    }

    public void showBottomLoading() {
        if (bottomLoadingFadeAnimator != null) {
            bottomLoadingFadeAnimator.cancel();
        }
        loadingViewBottom.setVisibility(View.VISIBLE);
        loadingViewBottom.setAlpha(1);
        loadingViewBottom.playAnimation();
    }

    private void fadeOutBottomLoading() {
        if (bottomLoadingFadeAnimator == null) {
            createBottomFadeAnimator();
        }
        bottomLoadingFadeAnimator.start();
    }

    private void createBottomFadeAnimator() {
        // Once the fade ends, the bottom indicator stays VISIBLE at alpha 0 with its animation
        // stopped; showBottomLoading brings alpha back to 1.
        bottomLoadingFadeAnimator = ObjectAnimator.ofFloat(loadingViewBottom, "alpha", 1, 0);
        bottomLoadingFadeAnimator.setDuration(600);
        bottomLoadingFadeAnimator.addListener(new AnimatorListenerWrapper() {
            @Override
            public void onAnimationEnd(Animator animation) {
                loadingViewBottom.cancelAnimation();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                loadingViewBottom.cancelAnimation();
            }
        });
    }

    /**
     * 初始化Feed视频数据
     */
    private void showCacheFeed() {
        // Runs fetchInitialVideos through UiThreadPool; showVideos copes with either thread.
        UiThreadPool.getInstance().execute(() -> fetchInitialVideos());
    }

    private void fetchInitialVideos() {
        // Initial videos come only from the host activity when it is a FeedHost; any other host
        // goes straight to a network load.
        List<VideoData> videos = new ArrayList<>();

        // 优先使用宿主 Activity 提供的视频数据
        if (getActivity() instanceof FeedHost) {
            videos.addAll(((FeedHost) getActivity()).getCachedVideos());
        }

        if (videos.size() > 0) {
            for (VideoData v : videos) {
                // Each cached video passes through DownloaderWrapper.fake403 before it is shown.
                DownloaderWrapper.fake403(v);
            }
            // Cached videos are delivered as type 2, the same type onNoVideosLoaded requests, so
            // they take the first-page path in handleVideos; the static caches are cleared
            // afterwards on the handler.
            showVideos(videos, 2);
            weakHandler.post(() -> clearCachedData());
        } else {
            weakHandler.post(() -> onNoVideosLoaded());
        }
    }

    private static void clearCachedData() {
        EMConstant.videoDataList.clear();
        SplashScreenActivity.preloadedVideos = null;
    }


    /**
     * With no cached videos, the full-screen loading shows and the presenter is asked for page
     * type 2; its result or failure comes back via showVideos or showLoadEnd.
     */
    private void onNoVideosLoaded() {
        toggleLoading(true);
        ((FeedContract.AbsFeedPresenter) mPresenter).loadPage(2);
    }

    /**
     * 如果无需播放缓冲，则提前下载
     */
    private void prepareVideoSlots() {

        // A positive preload buffering progress skips early downloads; otherwise the first two
        // columns start downloading at their current row positions.
        if (ClientConfig.getPreloadBufferingProgress() > 0) return;

        VideoDownloadManager.getInstance().startDownloadAt(0, FeedPositionTracker.getInstance().getRowPosition(0));
        VideoDownloadManager.getInstance().startDownloadAt(1, FeedPositionTracker.getInstance().getRowPosition(1));

    }

    protected FeedPresenter createFeedPresenter() {
        return new FeedPresenter(getDisposableManager());
    }

    @Override
    public void onDestroy() {
        // Scroll and fling listeners are removed before the shared singletons are cleared, so the
        // list cannot drive the cleared position state; super.onDestroy runs last.
        if (feedRecyclerView != null) {
            feedRecyclerView.clearOnScrollListeners();
            feedRecyclerView.setOnFlingListener(null);
        }
        LoginManager2.getInstance().removeEventListener(loginListener);
        VolumeListenerRegistry.getInstance().clearAllListeners();
        VideoDownloadManager.getInstance().stopAllDownloads();
        EventBus.getDefault().unregister(this);
        if (feedStateHelper != null) {
            feedStateHelper.unregisterNetReceiver();
        }

        if (mPresenter != null) {
            ((FeedContract.AbsFeedPresenter) mPresenter).detachView();
        }

        LocationHelper.getInstance().release();
        // Clearing the position tracker and video cache means a new feed instance starts from
        // column 0 with an empty cache.
        resetPlayerState();
        super.onDestroy();
    }

    @Override
    public void handleWeakMessage(Message msg) {
        // Message 1234 is the delayed retry scheduled by handleVideos or refreshData; it replays
        // pendingVideos as a type-2 delivery and does nothing when they were already cleared.
        if (msg.what == 1234 && pendingVideos != null) {
            handleVideos(pendingVideos, 2);
        }
    }

    private boolean isFromPushOneShot() {
        return "from_push_video_one_shot".equals(PlaySourceHolder.getOneShotSource());
    }

    private void handleVideos(List<VideoData> videos, int isRefresh) {
        // Any delivery hides the full-screen loading and the blank refresh view first.
        toggleLoading(false);
        setRefreshVisible(false);
        switch (isRefresh) {
            case 2:
                // Type 2 is the first page, which is also how the 1234 retry replays
                // pendingVideos.
                MainApplication.initDone = true;
                // 推送进入：单视频 + 后端 feed 合并展示，其余情况直接追加到视频列表。
                if (!isFromPushOneShot()) {
                    // Outside a push one-shot launch the videos are appended directly, and any
                    // held pendingVideos are dropped because this delivery has taken their place.
                    columnAdapter.appendVideos(videos);
                    if (pendingVideos != null) {
                        pendingVideos = null;
                    }
                    prepareVideoSlots();
                    // consumePlaySource's result is compared against h5 to decide whether the
                    // clipboard launch handler runs for this activity.
                    if (PlaySourceHolder.consumePlaySource().equals(EMConstant.VideoPlaySource.h5)) {
                        new ClipboardLaunchHandler().onLaunchActivity(getActivity());
                    }
                } else {
                    // The one-shot source is cleared before the merge is attempted, so a later
                    // 1234 retry takes the append branch above unless the source is set again.
                    PlaySourceHolder.clearOneShotSource();
                    // 把 push 视频插到 feed 首位，否则延迟重试。
                    if (pendingArguments != null) {
                        // The push video is the "video" parcelable in the fragment arguments; when
                        // both it and the page exist it goes first, for example push P and page
                        // [A, B] are appended as [P, A, B].
                        VideoData push = pendingArguments.getParcelable("video");
                        if (push != null && videos != null) {
                            pendingArguments = null;
                            List<VideoData> all = new ArrayList<>();
                            all.add(push);
                            all.addAll(videos);
                            columnAdapter.appendVideos(all);
                            prepareVideoSlots();
                        } else {
                            // The page is copied so that refreshData can later insert a video at
                            // index 0 without changing the caller's list; the retry fires after
                            // 1000 ms.
                            pendingVideos = videos != null ? new ArrayList<>(videos) : videos;
                            weakHandler.sendEmptyMessageDelayed(1234, 1000);
                        }
                    } else {
                        pendingVideos = videos != null ? new ArrayList<>(videos) : videos;
                        weakHandler.sendEmptyMessageDelayed(1234, 1000);
                    }
                }
                break;
            case 1:
                // Type 1 is what onLoadMore requests, and it appends.
                columnAdapter.appendVideos(videos);
                break;
            case 3:
                // Type 3 is what onRefresh requests, and it replaces: the adapter, tracker and
                // cache are emptied before the new videos are appended.
                columnAdapter.reset();
                resetPlayerState();
                columnAdapter.appendVideos(videos);
                break;
            default:
                break;
        }
    }

    /**
     * 刷新完数据后，根据 pendingArguments 跳转视频。
     */
    private void refreshWithArguments() {
        if (pendingArguments != null) {
            refreshData(pendingArguments);
        }
    }

    /**
     * 重置位置记录与视频缓存。
     */
    private void resetPlayerState() {
        FeedPositionTracker.getInstance().reset();
        VideoFeedCache.getInstance().clear();
    }

    @Override
    public void showVideos(List<VideoData> videos, int isRefresh) {
        // Adapter changes must run on the main thread; from other threads the work is posted to
        // the front of the handler queue so it runs before other pending handler work.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            handleVideos(videos, isRefresh);
        } else {
            weakHandler.postAtFrontOfQueue(new Runnable() {
                @Override
                public void run() {
                    handleVideos(videos, isRefresh);
                }
            });
        }
    }

    @Override
    public void showLoadEnd(int type) {
        toggleLoading(false);
        switch (type) {
            case 1:
                // For type 1 the toast appears only on the last column while the page is shown;
                // the message depends on whether the network is available.
                if (getActivity() != null && resumed) {
                    if (isLastVideo()) {
                        if (NetworkUtil.isNetworkAvailable()) {
                            Toaster.show(getContext(), getContext().getString(R.string.request_error));
                        } else {
                            Toaster.show(getContext(), getContext().getString(R.string.net_error));
                        }
                    }
                }
                break;

            case 2:
                // Type 2 inflates the blank refresh view on first use and shows it; its button
                // requests type 2 again.
                showRefreshButton();
                setRefreshVisible(true);
                if (firstLoad) {
                    firstLoad = false;
                    refreshWithArguments();
                }
                break;

            default:
                break;
        }
    }

    private boolean isLastVideo() {
        // For example, with 5 groups cached, position 4 is the last; this compares the snap
        // helper's position with the cache's group count.
        return pagerSnapHelper.getCurrentPosition() == VideoFeedCache.getInstance().getGroupCount() - 1;
    }

    @Override
    public void showRowVideos(int row, List<VideoData> videos) {
        if (columnAdapter == null || feedRecyclerView == null) {
            return;
        }
        // Inserted videos become the next column; that column is set to row 0 and scrolled to, so
        // the new video shows first. The row argument is not read.
        columnAdapter.insertVideos(videos);
        int col = FeedPositionTracker.getInstance().getCurrentColumn();
        FeedPositionTracker.getInstance().updateRowPosition(col + 1, 0);
        scrollToPosition(col + 1);
    }

    public void scrollToPosition(int position) {
        // The scroll waits 128 ms on the weak handler and is dropped if onStop clears the queue
        // first.
        weakHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                feedRecyclerView.smoothScrollToPosition(position);
            }
        }, 128);
    }

    @Override
    public void onPageHidden(String reason) {
        resumed = false;

        int column = FeedPositionTracker.getInstance().getCurrentColumn();
        // Only the current column's video is told to pause, with the reason passed through.
        LifecycleHelper.notifyLifecycleState(feedRecyclerView, column, Lifecycle.Event.ON_PAUSE, reason);

        hScrollTip.onPause(this);
        initScrollTip.onPause(this);
        vScrollTip.onPause(this);
    }

    @Override
    public void onPageShown(String reason) {
        resumed = true;
        int column = FeedPositionTracker.getInstance().getCurrentColumn();
        LifecycleHelper.notifyLifecycleState(feedRecyclerView, column, Lifecycle.Event.ON_RESUME, reason);
        // Returning to the page re-enables auto-scroll even if a tip scroll's 1500 ms restore was
        // dropped.
        canAutoScroll = true;

        hScrollTip.onResume(this);
        initScrollTip.onResume(this);
        vScrollTip.onResume(this);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        activityView = view.findViewById(R.id.activity);
        videoGuideTextView = view.findViewById(R.id.video_guide_text);
        videoScrollGuideView = view.findViewById(R.id.video_scroll_guide);
        canAutoScroll = true;
        // The activity child fragment is attached before the bottom-sheet callback is installed,
        // because that callback writes to activityFragment.
        initActivityFragment(savedInstanceState);
        applyScreenPadding();
        bottomSheetController = HotTopicPresenterFactory.create(((CoordinatorLayout) view.findViewById(R.id.coordinator)));
        bottomSheetController.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // At sheet state 3 the overlays are fully opaque and the activity area accepts
                // clicks; in every other state clicks are off.
                if (newState == 3) {
                    videoGuideTextView.setAlpha(1f);
                    videoScrollGuideView.setAlpha(1f);
                    activityView.setAlpha(1f);
                    activityFragment.setActivityClickable(true);
                } else {
                    activityFragment.setActivityClickable(false);
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                // Overlays track the slide offset directly; for example an offset of 0.5 gives
                // alpha 0.5.
                videoGuideTextView.setAlpha(slideOffset);
                videoScrollGuideView.setAlpha(slideOffset);
                activityView.setAlpha(slideOffset);
            }
        });
        hotTopicService.setPresenter(bottomSheetController);
        feedRecyclerView.setVideoHotTopicPresenter(bottomSheetController);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The sheet is rebuilt in onViewCreated, so each view instance releases its own.
        bottomSheetController.release();
    }

    /**
     * 应用屏幕内边距 (for narrow screen)
     */
    private void applyScreenPadding() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        int screenWidth = ScreenSizeUtils.getScreenWidth(activity);
        // The status bar is not subtracted, only the navigation bar height.
        int screenHeight = ScreenSizeUtils.getScreenHeight(activity) - StatusBarUtils.getNavigationBarHeight(getActivity());
        // For example, 1080 by 2160 gives 0.5 and 1080 by 1920 gives 0.5625, both below 0.567, so
        // the bottom bar is forced shown and sticky and the view is padded; 1080 by 1800 gives 0.6
        // and is left alone.
        if ((double) screenWidth / screenHeight < 0.567) {
            BottomBarConfig bottomBarConfig = BottomBarConfig.getInstance();
            bottomBarConfig.setBottomBarShown(true);
            bottomBarConfig.setBottomBarSticky(true);
            View fragmentView = getView();
            if (fragmentView != null) {
                fragmentView.setPadding(0, bottomBarConfig.getNavigationBarHeight(activity), 0, bottomBarConfig.getBottomBarHeight(activity));
            }
        }
    }

    private void initActivityFragment(Bundle savedInstanceState) {
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        final String TAG_ACTIVITY_FRAGMENT = "campaign";

        // Looking up the "campaign" tag reuses a restored child fragment after recreation instead
        // of adding a second one.
        activityFragment = (ActivityFragment) fragmentManager.findFragmentByTag(TAG_ACTIVITY_FRAGMENT);
        if (activityFragment == null) {
            activityFragment = ActivityFragment.newInstance();
            transaction.add(R.id.activity, activityFragment, TAG_ACTIVITY_FRAGMENT);
        }
        // The commit is synchronous, so activityFragment is attached by the time this returns; it
        // runs even when nothing was added.
        transaction.commitNowAllowingStateLoss();
    }

    public void onPositionChanged(int pos) {

    }

    /**
     * Despite its name, this forwards to the presenter's loadCategoryFeed with the given value;
     * refreshData passes a category id.
     */
    private void loadPage(int type) {
        ((FeedContract.AbsFeedPresenter) mPresenter).loadCategoryFeed(type);
    }

    @Override
    public void onLoadMore() {
        ((FeedContract.AbsFeedPresenter) mPresenter).loadPage(1);
    }

    @Override
    public void onRefresh() {

        ((FeedContract.AbsFeedPresenter) mPresenter).loadPage(3);

    }

    public void hideLoadingView() {
        toggleLoading(false);
    }

    public void onPageSelected(int position, boolean forward) {

    }

    /**
     * Compares either the video id or the category id of the video at the current column and row;
     * topic videos never match a category id, and a missing video never matches.
     */
    private boolean isCurrentVideoMatch(long id, boolean isVideoId) {
        int col = FeedPositionTracker.getInstance().getCurrentColumn();
        int row = FeedPositionTracker.getInstance().getRowPosition(col);
        VideoData v = VideoFeedCache.getInstance().getVideo(col, row);
        if (v != null) {
            if (isVideoId) {
                return id == v.getVid();
            } else {
                return FeedVideoUtils.isTopicVideo(v) ? false : id == v.getCategoryId();
            }
        }
        return false;
    }

    private boolean isNextVideoMatch(long id, boolean isVideoId) {
        int col = FeedPositionTracker.getInstance().getCurrentColumn();
        // There is no next column on the last group; for example, with 3 groups and current column
        // 2, column 3 equals the count and the result is false.
        if (col + 1 == VideoFeedCache.getInstance().getGroupCount()) {
            return false;
        }
        int nextRow = FeedPositionTracker.getInstance().getRowPosition(col + 1);
        VideoData v = VideoFeedCache.getInstance().getVideo(col + 1, nextRow);
        if (v != null) {
            if (isVideoId) {
                return id == v.getVid();
            } else {
                return FeedVideoUtils.isTopicVideo(v) ? false : id == v.getCategoryId();
            }
        }
        return false;
    }

    private boolean isNextVideoVcMatch(String tag) {
        int col = FeedPositionTracker.getInstance().getCurrentColumn();
        if (col + 1 == VideoFeedCache.getInstance().getGroupCount()) {
            return false;
        }
        // Only the next column's first row is checked, and only topic videos compare their vc id
        // with the tag.
        VideoData v = VideoFeedCache.getInstance().getVideo(col + 1, 0);
        return FeedVideoUtils.isTopicVideo(v) ? TextUtils.equals(v.getVc_id(), tag) : false;
    }

    @Override
    public void refreshData(Bundle arguments) {
        if (arguments != null) {
            String from = arguments.getString("from");
            // For a category request, if the current video is not already in that category, the
            // view scrolls one column down when the next matches, and otherwise loads that
            // category feed.
            if (TextUtils.equals(from, "category")) {
                int cid = arguments.getInt("category_id");
                if (!isCurrentVideoMatch(cid, false)) {
                    if (isNextVideoMatch(cid, false)) {
                        PlaySourceHolder.setSourceBarSelect();
                        scrollToPosition(FeedPositionTracker.getInstance().getCurrentColumn() + 1);
                    } else {
                        PlaySourceHolder.setSourceBarSelect();
                        loadPage(cid);
                    }
                }
            } else if (TextUtils.equals(from, "h5") || TextUtils.equals(from, "list") || TextUtils.equals(from, "vc")) {//push h5播放源
                final VideoData data = arguments.getParcelable("video");
                if (data == null) {
                    return;
                }
                final long vid = data.getVid();
                // When a 1234 retry is pending with a non-empty page, the video is put first and
                // the retry fires at once rather than after the delay.
                if (weakHandler.hasMessages(1234)) {
                    if (!CollectionUtil.isCollectionEmpty(pendingVideos)) {
                        try {
                            weakHandler.removeMessages(1234);
                            pendingVideos.add(0, data);
                            weakHandler.sendEmptyMessage(1234);

                        } catch (Exception e) {
                            e.printStackTrace();
                            pendingVideos = null;
                        }
                    }
                } else if (pendingVideos != null) {
                    Logger2.error("------> ignore push/h5 vid=" + vid);
                } else if (!isCurrentVideoMatch(vid, true)) {
                    // && binds tighter than ||: a match by video id on the next column is enough,
                    // while a vc-id match counts only for the vc and list sources.
                    if (isNextVideoMatch(vid, true) || (TextUtils.equals("vc", from) || TextUtils.equals("list", from)) && isNextVideoVcMatch(data.getVc_id())) {
                        trackSource(from);
                        scrollToPosition(FeedPositionTracker.getInstance().getCurrentColumn() + 1);
                    } else {
                        trackSource(from);
                        // With no match nearby, the video is inserted as a new next column and
                        // scrolled to.
                        showRowVideos(data.getCategoryId(), Arrays.asList(data));
                    }
                }
            }
        }
    }

    /**
     * Source is recorded as vc, list, or push for anything else, h5 included.
     */
    public void trackSource(String from) {
        if (TextUtils.equals(from, "vc")) {
            PlaySourceHolder.setSourceVc();
        } else if (TextUtils.equals(from, "list")) {
            PlaySourceHolder.setSourceList();
        } else {
            PlaySourceHolder.setSourcePush();
        }
    }

    @Override
    public LifecycleVisibility getLifecycleObserver() {
        return (LifecycleVisibility) mPresenter;
    }

    @Override
    public void onVideoDataChanged(VideoData data, boolean isRefresh) {
        // If the current startup pop is the flower event or push guide tip, it advances on any
        // video change, even a null one.
        if (StartupPopManager.getInstance().getCurrent() instanceof FlowerEventTip
                || StartupPopManager.getInstance().getCurrent() instanceof PushGuideTip) {
            StartupPopManager.getInstance().tryAdvance();
        }

        if (data == null)
            return;

        activityFragment.onVideoChange(data, isRefresh);
        initScrollTip.onVideoChange(data, isRefresh);
        vScrollTip.onVideoChange(data, isRefresh);
        // The horizontal-scroll tip is skipped only on the very first video, column 0 and row 0;
        // any column past 0, or any row past 0 in column 0, updates it.
        if (FeedPositionTracker.getInstance().getCurrentColumn() > 0 || FeedPositionTracker.getInstance().getCurrentColumn() == 0 && FeedPositionTracker.getInstance().getRowPosition(0) != 0) {
            hScrollTip.onVideoChange(data, isRefresh);
        }

        toggleLoading(false);
        setBottomLoading(false);

        // Videos with a video object hide the full-screen loading again, and other data goes to
        // hideAdView.
        if (VideoDataUtils.hasVideoObject(data)) {
            hideLoadingView();
        } else {
            hideAdView();
        }
        bottomSheetController.onLoadStateChanged(FeedPositionTracker.getInstance().getCurrentColumn(), isRefresh);
    }

    public void hideAdView() {
    }

    @Override
    public void onVideoData(VideoData data) {
        // Bottom loading appears when data starts and fades in onVideoDataChanged.
        setBottomLoading(true);

        UiThreadPool.getInstance().execute(() -> checkPipAndRefresh());
    }

    private void checkPipAndRefresh() {
        Activity activity = getActivity();
        // The network type is read off the main thread; the non-4G tip is shown on the UI thread
        // only when the type equals 2.
        boolean result = activity != null && 2 == NetworkUtil.getNetworkType(activity);
        if (result) {
            activity.runOnUiThread(() -> refreshFromPip());
        }
    }

    private void refreshFromPip() {
        feedStateHelper.showNon4gTip();
    }

    public FourFeedRowViewPager getCurrentRowPager() {

        if (layoutManager == null) {
            return null;
        }

        // The current pager is taken from the first visible item, not from the position tracker,
        // and is null while that holder is not laid out.
        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
        FourFeedColumnViewHolder firstVisibleViewHolder;
        firstVisibleViewHolder = (FourFeedColumnViewHolder) feedRecyclerView.findViewHolderForAdapterPosition(firstVisibleItemPosition);
        return firstVisibleViewHolder != null ? firstVisibleViewHolder.rowViewPager : null;
    }

    @Override
    public void resumePlayback() {
    }

    @Override
    public void pausePlayback() {

        // With an empty cache this requests page type 2, the same as the first load; otherwise the
        // current column is resumed with reason "network_available".
        if (VideoFeedCache.getInstance().getGroupCount() <= 0) {//没有缓存的数据
            ((FeedContract.AbsFeedPresenter) mPresenter).loadPage(2);
        } else {
            LifecycleHelper.notifyLifecycleState(feedRecyclerView, FeedPositionTracker.getInstance().getCurrentColumn(),
                    Lifecycle.Event.ON_RESUME, "network_available");
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBottomLoadingChange(VisibilityEvent event) {
        setBottomLoading(event.visible);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHScrollTopShow(HScrollTipShowEvent event) {
        if (hScrollTip != null) {
            hScrollTip.onVideoChange(VideoFeedCache.getInstance().getCurrentVideo(), true);
        }
    }

    private boolean isFeedStopEnabled() {
        // Only the string "1" enables it; a missing value or one that does not parse as an integer
        // disables it.
        Object o = Cloud.get().get("feed_stop_is_open", String.class);
        if (o != null) {
            try {
                return Integer.parseInt(o.toString()) == 1;
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clearing the handler drops pending 1234 retries, delayed scrolls and auto-scroll
        // restores.
        weakHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back closes an open bottom sheet and consumes the key; otherwise the key is left to
            // the caller.
            if (bottomSheetController != null && bottomSheetController.isShowing()) {
                bottomSheetController.dismiss();
                return true;
            }
        }
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        canAutoScroll = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        canAutoScroll = true;
    }

    @Override
    public void onLoadStart() {

        if (getCurrentRowPager() != null) {
            // Load start moves the current row pager one page back and load success moves it one
            // page forward, using the first visible column's pager.
            getCurrentRowPager().setCurrentItem(getCurrentRowPager().getCurrentItem() - 1);
        }

    }

    @Override
    public void onLoadSuccess() {
        if (getCurrentRowPager() != null) {
            getCurrentRowPager().setCurrentItem(getCurrentRowPager().getCurrentItem() + 1);
        }
    }

    @Override
    public void onLoadFail() {

        // A failed load dispatches the play state only when PackageChecker.isLazyMelon() is true.
        if (PackageChecker.isLazyMelon()) {
            FeedPlayStateManager.getInstance().dispatchPlayState();
        }

    }

    private void onUserLoggedIn() {
    }

    private void onUserLoggedOut() {
    }

    private View refreshView;
    private ViewStub blankViewStub;

    private void showRefreshButton() {
        // The blank view stub can be inflated only once, so later calls keep the first view;
        // setRefreshVisible toggles it afterwards.
        if (refreshView != null)
            return;

        refreshView = blankViewStub.inflate();
        View refreshButton = refreshView.findViewById(R.id.feed_refresh);
        refreshButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The touch listener dims the button on press and restores it and requests page
                // type 2 on release; it consumes every event, so no click listener is involved.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        refreshButton.setAlpha(0.6f);
                        break;
                    case MotionEvent.ACTION_UP:
                        refreshButton.setAlpha(1f);
                        ((FeedContract.AbsFeedPresenter) mPresenter).loadPage(2);
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
    }

    private void setRefreshVisible(boolean visible) {
        if (refreshView != null) {
            refreshView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void addPresenter(List mPresenters) {

    }

    /** From the main screen: shows the cached feed, or loads the feed for refreshSource. */
    public void refresh(int refreshSource, boolean cache) {
        // With cache true this reruns the setup path: host-activity videos when present, otherwise
        // the full-screen loading and a type-2 request.
        if (cache) {
            showCacheFeed();
        } else {
            ((FeedContract.AbsFeedPresenter) mPresenter).loadPage(refreshSource);
        }
    }

    /** From the main screen, with the current video's loop count: as JarvisVideoActivity hands it to onPositionChanged. */
    public void notifyIndex(int index) {
        onPositionChanged(index);
    }
}
