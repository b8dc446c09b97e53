/*
 * Shows one horizontal row of feed videos and acts as the list view for a HorizontalFeedPresenter.
 * loadCategory must run first: it reads the row's seed list from VideoFeedCache, records
 * categoryIndex, categoryId and vcId, builds the presenter and adapter, and registers the page
 * listener. Page changes send lifecycle events to the page fragments, request more videos through
 * the presenter and start topic recommendation fetches. Results come back through showVideoList or
 * showError, which drop answers that no longer match the row's shared state before appending. A
 * touch listener claims horizontal drags from the parent and feeds a gesture detector whose fling
 * handler can close the screen or open the topic's recommended videos.
 */
package com.lorvidor.lazymelon.ui.feed.view;

import android.arch.lifecycle.Lifecycle;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;
import com.lorvidor.lazymelon.MainApplication;
import com.lorvidor.lazymelon.route.ServiceLocator;
import com.lorvidor.lazymelon.commonlib.ClientConfig;
import com.lorvidor.lazymelon.commonlib.UiThreadPool;
import com.lorvidor.lazymelon.feed.api.VideoHotTopicService;
import com.lorvidor.lazymelon.feed.api.VideoPreloadService;
import com.lorvidor.lazymelon.log.LogReporter;
import com.lorvidor.lazymelon.network.video.feed.VideoCategoryFeedReq;
import com.lorvidor.lazymelon.ui.feed.FeedFragment;
import com.lorvidor.lazymelon.ui.feed.FourFeedColumnViewHolder;
import com.lorvidor.lazymelon.ui.feed.LifecycleHelper;
import com.lorvidor.lazymelon.ui.feed.VideoDownloadManager;
import com.lorvidor.lazymelon.ui.feed.FeedPositionTracker;
import com.lorvidor.lazymelon.ui.feed.VideoFeedCache;
import com.lorvidor.lazymelon.ui.feed.adapter.FourVideoRowPagerAdapter;
import com.lorvidor.lazymelon.ui.feed.contract.ListContract;
import com.lorvidor.lazymelon.ui.feed.presenter.HorizontalFeedPresenter;
import com.lorvidor.lazymelon.ui.feed.wrapper.FeedAdHelper;
import com.lorvidor.lazymelon.ui.feed.wrapper.FeedCacheHelper;
import com.lorvidor.lazymelon.ui.feed.wrapper.FeedVideoUtils;
import com.lorvidor.lazymelon.ui.main.FeedHost;
import com.lorvidor.lazymelon.ui.main.FourFeedActivity;
import com.lorvidor.lazymelon.ui.main.JarvisVideoActivity;
import com.lorvidor.lazymelon.uikit.app.DisposableManager;
import com.lorvidor.lazymelon.uikit.widget.toast.Toaster;
import com.lorvidor.lazymelon.util.EMConstant;
import com.lorvidor.lazymelon.util.NetworkUtil;
import com.zalretor.android.jarvis.R;
import com.zalretor.android.lib.core.base.param.feed.VideoData;
import com.zalretor.vc.network.service.VcTopicService;
import com.zalretor.vc.util.AnswerCache;
import com.zalretor.vc.util.VideoDataStore;

import io.reactivex.functions.Consumer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FourFeedRowViewPager extends ViewPager implements ListContract.ListView {

    private FourVideoRowPagerAdapter adapter;
    /**
     * Copied from the first seed video; applyFeedData uses it to drop responses that belong to a
     * different category.
     */
    private int categoryId;
    private FourFeedColumnViewHolder viewHolder;
    /**
     * Set only when the first seed video has a non-empty vc id, so a later loadCategory with a
     * plain seed keeps the earlier value.
     */
    private String vcId;
    private boolean isTopic;
    /**
     * Index of this row's group in VideoFeedCache; it is also the key used with
     * FeedPositionTracker and the source of the view id.
     */
    private int categoryIndex;
    /**
     * Time of the last handled error; showError ignores errors that arrive within 1000 ms of it.
     */
    private long lastErrorToastTime;

    private ListContract.ListPresenter presenter;
    private DisposableManager disposables = new DisposableManager();
    private GestureDetector gestureDetector;
    /**
     * Total length handed to FeedVideoUtils.showIndex when a non-topic page is selected.
     */
    private int maxLength;

    /**
     * Optional listener that receives double taps and confirmed single taps forwarded by
     * defaultGestureListener.
     */
    private GestureDetector.SimpleOnGestureListener userGestureListener;
    /**
     * The platform's scaled touch slop. Two thirds of it (slop / 1.5) is the drag threshold in
     * touchListener and the value written into ViewPager by adjustTouchSlop.
     */
    private final int touchSlop;

    public int getMaxLength() {
        return maxLength;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public FourFeedRowViewPager(Context context) {
        this(context, null);
    }

    public FourFeedRowViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setClickable(true);
        setLongClickable(true);
        // The detector is fed only from touchListener, not from onTouchEvent.
        gestureDetector = new GestureDetector(context, defaultGestureListener);
        // A touch listener runs before onTouchEvent, and whenever it returns true the pager's own
        // onTouchEvent does not run for that event.
        setOnTouchListener(touchListener);
    }

    /**
     * Exceptions thrown by ViewPager's touch handling are caught and printed, and the event is
     * then reported as not handled.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * A move counts as horizontal when the horizontal distance is at least the vertical one, so
     * ties count as horizontal. Example: (0,0) to (-120,40) gives 40 <= 120, so true. If reading
     * the events throws, it also answers true.
     */
    private boolean isHorizontalFling(MotionEvent start, MotionEvent end) {

        try {
            return Math.abs(start.getY() - end.getY()) <= Math.abs(start.getX() - end.getX());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Taps go to userGestureListener when one is set; flings are handled here for the row's own
     * navigation.
     */
    GestureDetector.SimpleOnGestureListener defaultGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (userGestureListener != null) {
                return userGestureListener.onDoubleTap(e);
            }
            return super.onDoubleTap(e);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (userGestureListener != null) {
                return userGestureListener.onSingleTapConfirmed(e);
            }
            return super.onSingleTapConfirmed(e);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // The base listener's onFling returns false, so this value stays false unless that
            // behaviour changes.
            boolean flingHandled = super.onFling(e1, e2, velocityX, velocityY);

            // A fling to the right (positive velocityX larger than the vertical speed) on the
            // first page finishes a JarvisVideoActivity host.
            if (velocityX > Math.abs(velocityY) && getCurrentItem() == 0 && getContext() instanceof JarvisVideoActivity) {
                ((JarvisVideoActivity) getContext()).finish();
            }
            // Leftward horizontal flings in a topic row inside FourFeedActivity are the only ones
            // that lead to the topic's recommended videos.
            if (getContext() instanceof FourFeedActivity
                    && isTopic && velocityX < 0 && (isHorizontalFling(e1, e2))) {
                List<VideoData> list = VideoFeedCache.getInstance().getGroup(categoryIndex);

                // Acts only on the last cached item of the group, and never when that item is also
                // the first page.
                if (getCurrentItem() > 0 && list != null && getCurrentItem() == list.size() - 1) {
                    // The last item is the recommend placeholder, so the real videos are read from
                    // VideoDataStore under its vc id. If none are stored, nothing happens.
                    if (FeedVideoUtils.isTopicTail(list.get(getCurrentItem()))) {
                        List<VideoData> videos = VideoDataStore.getVideos(list.get(getCurrentItem()).getVc_id());
                        if (videos == null || videos.size() == 0) {
                            return flingHandled;
                        }
                        // The store is switched on before navigating to the main route with the
                        // first stored video.
                        VideoDataStore.enabled = true;

                        Bundle b = new Bundle();
                        b.putParcelable("video", videos.get(0));
                        b.putString("from", "vc");

                        ARouter.getInstance().build("/act/main")
                                .withString("moduleName", "feed")
                                .withParcelable("goto", b)
                                .navigation();
                        logVcMoreSlide(list.get(getCurrentItem()).getVc_id());
                    } else {
                        // No placeholder yet: the recommendation is requested with a toast for an
                        // empty or failed result, and answers are prefetched for the cached list.
                        if (getCurrentItem() > 0) {
                            fetchTopicRecommend(categoryIndex, categoryId, vcId, true);

                            AnswerCache.getInstance().prefetchAnswers(list);
                        }
                    }
                }
            }
            return flingHandled;
        }
    };

    /**
     * Once set during a gesture, the flag stops re-checking the drag direction. It is cleared on
     * ACTION_UP and ACTION_CANCEL.
     */
    boolean isDragIntercepted = false;

    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    /**
     * Claims horizontal drags from the parent and passes every event on to the gesture detector.
     */
    View.OnTouchListener touchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // While auto-scroll is off, every event is consumed here, so neither the detector nor
            // the pager's own paging sees it.
            if (!FeedFragment.canAutoScroll) {
                return true;
            }
            try {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = lastX = event.getX();
                        downY = lastY = event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (!isDragIntercepted) {
                            // Distances are measured from the ACTION_DOWN point. Example: a slop
                            // of 24 px gives a 16 px threshold, so a move of 20 px across and 10
                            // px down claims the gesture.
                            float absX = Math.abs(event.getX() - downX);
                            float absY = Math.abs(event.getY() - downY);
                            // Horizontal drag: keep the parent from stealing the gesture
                            if (absX > touchSlop / 1.5 && absX > absY) {
                                try {
                                    ViewParent parent = FourFeedRowViewPager.this.getParent();
                                    if (parent != null) {
                                        parent.requestDisallowInterceptTouchEvent(true);
                                        isDragIntercepted = true;
                                    }
                                } catch (Exception e) {
                                }
                            } else {
                                // A move that fails the check leaves the flag false, so the
                                // direction is checked again on the next move.
                                isDragIntercepted = false;
                            }
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        // Up and cancel reset the start point and the flag, so the next gesture is
                        // judged afresh.
                        downX = lastX = event.getX();
                        downY = lastY = event.getY();
                        isDragIntercepted = false;
                        break;
                }
            } catch (Exception e) {

            }

            try {
                // The detector's result is returned; when it is true, the pager's onTouchEvent is
                // skipped for that event.
                return gestureDetector.onTouchEvent(event);
            } catch (Exception e) {
            }
            return false;
        }
    };
    /**
     * Both services are resolved once, when the view is constructed.
     */
    private VideoPreloadService preloadService = ServiceLocator.getService(VideoPreloadService.class);
    private VideoHotTopicService hotTopicService = ServiceLocator.getService(VideoHotTopicService.class);

    /**
     * Builds a fresh adapter seeded with the cached group and attaches it. The view id comes from
     * the index, so index 0 gets id 1.
     */
    private void setupAdapter(final int categoryIndex, FragmentManager fragmentManager,
                              List<VideoData> seedList) {
        adapter = new FourVideoRowPagerAdapter(fragmentManager);
        adapter.mergeVideos(categoryIndex, 1, seedList, true);
        setId(categoryIndex + 1);
        setAdapter(adapter);
        registerPageListener(categoryIndex);
    }

    /**
     * Limits the preload debug toast in onPageScrolled to once per registerPageListener call.
     */
    boolean prefetchToastShown;

    /**
     * Clears earlier listeners first, so calling loadCategory again does not stack listeners on
     * the same pager.
     */
    private void registerPageListener(final int index) {
        clearOnPageChangeListeners();
        prefetchToastShown = false;
        addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Runs once for the first row's first page while the tracker still reports a first
                // load. Consuming the flag prevents a repeat, and the first fragment is resumed
                // and its download started only when the host is a FeedHost that can handle back
                // press.
                if (position == 0 && index == 0 && FeedPositionTracker.getInstance().isFirstLoad()) {
                    FeedPositionTracker.getInstance().consumeFirstLoad(false);
                    Fragment fragment = null;
                    if (!adapter.getVideos().isEmpty()) {
                        fragment = adapter.getItemAt(position);
                    } else {
                        fragment = adapter.getItemAt(position);
                    }
                    if (fragment != null) {
                        if (getContext() instanceof FeedHost && ((FeedHost)getContext()).canHandleBackPress()) {
                            VideoDownloadManager.getInstance().startDownloadAt(index, FeedPositionTracker.getInstance().getRowPosition(index));
                            LifecycleHelper.notifyLifeState(fragment, Lifecycle.Event.ON_RESUME, "first_launch");
                        }
                    }
                }

                // needPreload is set by loadCategory. When the row has fewer than two pages, one
                // refresh load is requested and the flag is then cleared. The cast is valid
                // because loadCategory always creates a HorizontalFeedPresenter.
                if (needPreload && ((position == 0)
                        && adapter.getCount() < 2)) {
                    presenter.loadVideos(categoryId, true, getVcId(), false);
                    needPreload = false;
                } else if (((HorizontalFeedPresenter) presenter).isFeatureEnabled() && !prefetchToastShown) {
                    Toaster.show(MainApplication.getInstance(), categoryId + "有预加载，总个数： "+adapter.getCount());
                    prefetchToastShown = true;
                }
            }

            @Override
            public void onPageSelected(int position) {
                // The direction compares the tracker's stored position with the new one: stored 3
                // and selected 2 gives "leftToRight", while stored 2 and selected 3, or equal
                // positions, give "rightToLeft".
                int lastProcessedPos = FeedPositionTracker.getInstance().getRowPosition(index);
                final String direction = lastProcessedPos > position ? "leftToRight" : "rightToLeft";
                if (!adapter.getVideos().isEmpty()) {
                    // When the position changes, the tracker is updated and the previous page gets
                    // ON_STOP; the newly selected page then gets ON_RESUME.
                    if (position != FeedPositionTracker.getInstance().getRowPosition(index)) {
                        FeedPositionTracker.getInstance().updateRowPosition(index, position);
                        Fragment prev = adapter.getItemAt(lastProcessedPos);
                        if (prev != null) {
                            LifecycleHelper.notifyLifeState(prev, Lifecycle.Event.ON_STOP, direction);
                        }
                    }
                    Fragment fragment = adapter.getItemAt(position);
                    if (fragment != null) {
                        LifecycleHelper.notifyLifeState(fragment, Lifecycle.Event.ON_RESUME, direction);
                    }
                } else {
                    Fragment fragment = adapter.getItemAt(position);
                    if (fragment != null) {
                        LifecycleHelper.notifyLifeState(fragment, Lifecycle.Event.ON_RESUME, direction);
                    }
                }
                // Selecting one of the last two cached items starts a load-more on the pool, gated
                // by canRequestMore. Example: with 10 cached videos, positions 8 and 9 trigger it.
                if (position >= VideoFeedCache.getInstance().getGroupSize(index) - 2) {
                    UiThreadPool.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            if (canRequestMore()) {
                                presenter.loadVideos(categoryId, false, getVcId(),
                                        false);
                            }
                        }
                    });
                }
                // Reaching the fourth page (position 3) checks whether a topic recommendation
                // should be fetched.
                if (position == 3) {
                    UiThreadPool.getInstance().execute(() -> prefetchIfNeeded(index));
                }

                // Records the furthest position reached and caches the video now shown.
                FeedPositionTracker.getInstance().updateMaxRowPosition(index, position);
                FeedCacheHelper.cacheVideo(VideoFeedCache.getInstance().getVideo(index, position));
                if (isTopic) {
                    VideoData video = VideoFeedCache.getInstance().getVideo(index, position);
                    FeedVideoUtils.showTopicIndex(viewHolder.vcVideoIndex, video);
                } else {
                    FeedVideoUtils.showIndex(viewHolder.normalVideoIndex, getCurrentItem(), getMaxLength());
                }

                //预加载下一个视频的封面
                if (position < (adapter.getCount() - 1)) {
                    final int offset = 1;
                    VideoData videoData = adapter.getVideo(position + offset);
                    if (videoData != null && !TextUtils.isEmpty(videoData.getLogo())) {
                        preloadService.preloadLogo(videoData);
                    }
                }

                viewHolder.refreshAvatar();
                hotTopicService.hideTopic();
                // Only the first row decides whether the hot topic reappears, based on whether the
                // selected video has a vid.
                if (index == 0) {
                    VideoData video = VideoFeedCache.getInstance().getVideo(index, position);
                    hotTopicService.setTopicVisible(!FeedVideoUtils.hasNoVid(video));
                }
            }

            // Fetches a recommendation without a toast, but only while the group does not yet end
            // with a topic tail.
            private void prefetchIfNeeded(int categoryIndex) {
                List<VideoData> list = VideoFeedCache.getInstance().getGroup(categoryIndex);
                if (list == null || list.isEmpty()) {
                    return;
                }
                VideoData last = list.get(list.size() - 1);
                if (!FeedVideoUtils.isTopicTail(last)) {
                    fetchTopicRecommend(categoryIndex, categoryId, vcId, false);
                }
            }

            // Page seen at the previous scroll-state change.
            int lastPage;

            @Override
            public void onPageScrollStateChanged(int state) {

                // Settling records the current time and the in-progress flag in the shared
                // EMConstant fields.
                if (state == ViewPager.SCROLL_STATE_SETTLING) {
                    EMConstant.lastSyncTime = System.currentTimeMillis();
                    EMConstant.syncInProgress = true;
                }

                int currentPagerPosition = getCurrentItem();
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    // When idle on the last page, more videos are requested. The last argument is
                    // true when the pager was already on this page at the previous state change,
                    // as when the user drags against the end.
                    if (adapter.getCount() - 1 == currentPagerPosition) {
                        if (canRequestMore()) {
                            presenter.loadVideos(categoryId, false, getVcId(),
                                    lastPage == currentPagerPosition);
                        }
                    }
                }
                lastPage = currentPagerPosition;
            }
        });
    }

    private String getVcId() {
        // Topic rows read the vc id live from the first cached video of the group; other rows get
        // null.
        return isTopic ? VideoFeedCache.getInstance().getGroup(categoryIndex).get(0).getVc_id() : null;
    }

    /**
     * Writes ViewPager's private mTouchSlop through reflection as slop / 1.5, truncated (24
     * becomes 16), so paging starts at the same threshold that touchListener uses. Any failure is
     * ignored.
     */
    private void adjustTouchSlop() {
        Field field = null;
        try {
            field = ViewPager.class.getDeclaredField("mTouchSlop");
            if (!field.isAccessible()) {
                field.setAccessible(true);
            }
            if ((Integer) field.get(this) != touchSlop / 1.5) {
                field.set(this, (int) (touchSlop / 1.5));
            }
        } catch (Exception e) {
        }
    }

    /**
     * needPreload is reset and the touch slop adjusted even when the group is empty. In that case
     * it returns before setting categoryIndex, presenter or adapter, and the earlier state stays
     * in place.
     */
    public void loadCategory(int categoryIndex, FragmentManager fragmentManager) {
        needPreload = true;
        ViewParent parent = getParent();
        if (parent != null) {
            parent.getParent();
        }
        adjustTouchSlop();

        List<VideoData> seedList = VideoFeedCache.getInstance().getGroup(categoryIndex);
        if (seedList == null || seedList.isEmpty() || seedList.get(0) == null) {
            return;
        }
        this.categoryIndex = categoryIndex;
        categoryId = seedList.get(0).getCategoryId();
        if (!TextUtils.isEmpty(seedList.get(0).getVc_id())) {
            vcId = seedList.get(0).getVc_id();
        }
        // A new presenter is created for each load, tied to this view and the row index.
        presenter = new HorizontalFeedPresenter(this, categoryIndex);
        setupAdapter(categoryIndex, fragmentManager, seedList);
    }

    @Override
    public void showVideoList(final int categoryIndex, final String vcId,
                              final int categoryId, final List<VideoData> videos,
                              boolean refresh, final boolean showToast) {
        // The presenter may call back on another thread. Off the main thread, the update is posted
        // to this view so the adapter and views change on the UI thread.
        boolean isMainThread = Thread.currentThread() == Looper.getMainLooper().getThread();
        if (isMainThread) {
            applyFeedData(categoryIndex, vcId, categoryId, videos ,showToast);
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    applyFeedData(categoryIndex, vcId, categoryId, videos ,showToast);
                }
            });
        }
    }

    private void applyFeedData(int categoryIndex, String vcId, int categoryId, List<VideoData> videos,
                               boolean showToast) {
        // Drops stale responses: a different row, or, for topic rows, a different vc id, or, for
        // other rows, a different category id.
        if (categoryIndex != this.categoryIndex ||
                (isTopic ? !TextUtils.equals(vcId, getVcId()) : categoryId != this.categoryId)) {
            return;
        }
        updateTopicState(videos);
        if (adapter == null) {
            return;
        }
        // Ads are filtered by strategy, using the current page count.
        List<VideoData> newVideos = FeedAdHelper.filterAdsByStrategy(isTopic, categoryId, videos, adapter.getCount());
        // With nothing new, a "no more" toast appears only when one was requested, the user is on
        // the last page and the feed tab is visible.
        if (newVideos.size() == 0) {
            if (showToast && (adapter.getCount() - 1 == getCurrentItem()) &&
                    LifecycleHelper.isFeedTabShow(getContext())) {
                Toaster.show(getContext(), ClientConfig.getVideoRightNone(getContext()));
            }
            return;
        }
        adapter.addVideos(categoryIndex, categoryId, newVideos);
        // After appending, a silent recommendation fetch is tried (it returns early for non-topic
        // rows), and answers are prefetched for the raw response.
        fetchTopicRecommend(categoryIndex, categoryId, vcId, false);
        AnswerCache.getInstance().prefetchAnswers(videos);
    }

    /**
     * Acts only on the first fill, while the adapter holds just the seed. A topic response updates
     * the seed's topic length and its index label. A non-topic response turns the row into a
     * normal row by clearing the seed's topic fields and showing the normal title.
     */
    private void updateTopicState(List<VideoData> videos) {
        if (isTopic && adapter.getCount() == 1 && videos.size() > 0) {
            VideoData seedVideo = VideoFeedCache.getInstance().getGroup(categoryIndex).get(0);
            VideoData firstVideo = videos.get(0);
            if (FeedVideoUtils.isTopicVideo(firstVideo)) {
                if (seedVideo.getCur_topic_len() != firstVideo.getCur_topic_len()) {
                    seedVideo.setCur_topic_len(firstVideo.getCur_topic_len());
                    FeedVideoUtils.showTopicIndex(viewHolder.vcVideoIndex, seedVideo);
                }
            } else {
                isTopic = false;
                seedVideo.setCategory_type(null);
                seedVideo.setVc_id(null);
                setNormalTitleView(seedVideo);
            }
        }
    }

    /**
     * Only topic rows with recommendation enabled and a non-empty vc id send a request; otherwise
     * a toast is shown if one was asked for. The request is serialized with Gson, and the
     * subscription is kept in disposables so detaching the view disposes it.
     */
    private void fetchTopicRecommend(final int categoryIndex, final int categoryId,
                                     final String vcId, final boolean showToast) {
        if (!isTopic || !ClientConfig.isVcRecommendEnabled()
                || TextUtils.isEmpty(vcId)) {
            if (showToast) {
                Toaster.show(ClientConfig.getVideoRightNone(getContext()));
            }
            return;
        }

        Gson gson = new Gson();
        String vcRecommendReq = gson.toJson(new VideoCategoryFeedReq(MainApplication.getInstance(),
                3, categoryId, null,
                "right", vcId));
        VcTopicService vcTopicService = (VcTopicService) ARouter.getInstance()
                .build("/vc/topic")
                .navigation();
        disposables.add(vcTopicService.fetchVideos(vcRecommendReq)
                .subscribe(new Consumer<VideoData[]>() {
                    @Override
                    public void accept(VideoData[] videoData) throws Exception {
                        // An empty result is passed on only when a toast was requested, so the
                        // user is told that nothing came back.
                        if (videoData.length > 0 || showToast) {
                            appendRecommendData(categoryIndex, vcId, categoryId, videoData);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        onRecommendError(showToast, throwable);
                    }
                }));
    }

    private void appendRecommendData(int categoryIndex, String vcId, int categoryId, VideoData[] videos) throws Exception {
        // Drops results if the row now shows another row or another topic.
        if (categoryIndex != this.categoryIndex || !TextUtils.equals(vcId, getVcId())) {
            return;
        }
        List<VideoData> list = VideoFeedCache.getInstance().getGroup(categoryIndex);
        // The recommend entry is already the last item
        if (list != null && FeedVideoUtils.isTopicTail(list.get(list.size() - 1))) {
            return;
        }
        // A single placeholder item of type vc_recommend is appended. Its real videos are stored
        // under the vc id, and the fling handler reads them from there. An empty response shows a
        // toast; it only reaches here when a toast was requested.
        if (videos.length > 0) {
            List<VideoData> vcRecommendVideos = new ArrayList<>();
            // The placeholder copies category and category_type from the video currently shown in
            // the cache.
            VideoData videoFeedResponseBean = new VideoData();
            videoFeedResponseBean.setCategory(VideoFeedCache.getInstance().getCurrentVideo().getCategory());
            videoFeedResponseBean.setCategory_type(VideoFeedCache.getInstance().getCurrentVideo().getCategory_type());
            videoFeedResponseBean.setType("vc_recommend");
            videoFeedResponseBean.setVc_id(vcId);
            vcRecommendVideos.add(videoFeedResponseBean);
            adapter.addVideos(categoryIndex, categoryId, vcRecommendVideos);
            VideoDataStore.putVideos(vcId, videos);
        } else {
            Toaster.show(ClientConfig.getVideoRightNone(MainApplication.getInstance()));
        }
    }

    /**
     * Failures are silent unless a toast was requested.
     */
    private void onRecommendError(boolean showToast, Throwable throwable) throws Exception {
        if (showToast) {
            Toaster.show(getContext().getString(R.string.net_error_toast));
        }
    }

    private void setNormalTitleView(VideoData videoData) {
        viewHolder.setVcGroupVisibility(GONE);
        viewHolder.setNormalGroupVisibility(VISIBLE);
        viewHolder.normalTitle.setText(videoData.getCategory());
    }

    /**
     * At most one error is handled per second. Example: errors at 0, 600 and 1200 ms handle the
     * first and third, because the timestamp moves only when an error is handled.
     */
    @Override
    public void showError(int categoryIndex, int categoryId,
                          Throwable e, boolean refresh, boolean showToast) {
        if (System.currentTimeMillis() - lastErrorToastTime > 1000) {
            if (shouldShowEndToast(refresh, categoryIndex)) {
                if (NetworkUtil.isConnected()) {
                    Toaster.show(getContext(), getContext().getString(R.string.request_error));
                } else {
                    Toaster.show(getContext(), getContext().getString(R.string.net_error));
                }
            }
            lastErrorToastTime = System.currentTimeMillis();
        }
    }

    /**
     * True only for load-more failures (not refresh) in the column currently shown, with the user
     * on the last cached page.
     */
    private boolean shouldShowEndToast(boolean refresh, int categoryIndex) {
        return !refresh && (categoryIndex == FeedPositionTracker.getInstance().getCurrentColumn()
                && getCurrentItem() == (VideoFeedCache.getInstance().getGroupSize(categoryIndex) - 1));
    }

    /**
     * Non-topic rows can always load more. Topic rows can load only while the adapter holds just
     * the seed: a count of 1 gives true, 5 gives false.
     */
    private boolean canRequestMore() {
        return !isTopic || adapter.getCount() <= 1;
    }

    /**
     * Returns this so calls can be chained.
     */
    public FourFeedRowViewPager setUserGestureListener(GestureDetector.SimpleOnGestureListener userGestureListener) {
        this.userGestureListener = userGestureListener;
        return this;
    }

    public void setViewHolder(FourFeedColumnViewHolder viewHolder) {
        this.viewHolder = viewHolder;
    }

    public void setTopic(boolean topic) {
        isTopic = topic;
    }

    public Fragment getFragment(int index) {
        return adapter.getItemAt(index);
    }

    private boolean needPreload = true;

    /**
     * Detaching disposes all pending recommendation subscriptions, so their callbacks no longer
     * touch this view.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        disposables.dispose();
    }

    /**
     * Reports a leftward slide past a topic's end, tagged with its vc id.
     */
    private void logVcMoreSlide(final String vc_id) {

        Map<String, Object> ext = new HashMap<>();
        try {
            ext.put("vc_id", vc_id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogReporter.getInstance().reportEvent("vc_more_slide", "left", ext);
    }
}
