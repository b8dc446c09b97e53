/*
 * Drives a hot-topic list that sits behind the feed RecyclerView, which acts as a bottom sheet
 * whose state decides whether the list can be seen. Topic data arrives through loadTopics or
 * bindFeed, is kept in hotTopicData and topicVcIds, and is drawn into views inflated once into the
 * topic container. EventBus events and load-state callbacks trigger loading, and an automatic show
 * happens only when its gates pass; a main-thread handler later hides an automatic show after a
 * configured delay. onSheetStateChanged is where state changes take effect: it fades the list,
 * bounces the visible feed item, sends show and dismiss reports and runs any task queued by
 * postTask.
 */
package com.lorvidor.lazymelon.ui.feed.presenter;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.arch.lifecycle.Lifecycle;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import com.airbnb.lottie.LottieAnimationView;
import com.lorvidor.lazymelon.route.ServiceLocator;
import com.lorvidor.lazymelon.feed.api.VideoHotTopicService;
import com.lorvidor.lazymelon.feed.api.VideoService;
import com.lorvidor.lazymelon.feed.impl.ShareInfoPlaceholder;
import com.lorvidor.lazymelon.libs.feed.FixFeedRecyclerView;
import com.lorvidor.lazymelon.log.LogReporter;
import com.lorvidor.lazymelon.ui.feed.FeedPositionTracker;
import com.lorvidor.lazymelon.ui.feed.FourFeedColumnViewHolder;
import com.lorvidor.lazymelon.ui.feed.LifecycleHelper;
import com.lorvidor.lazymelon.ui.feed.VideoFeedCache;
import com.lorvidor.lazymelon.ui.feed.adapter.FourFeedColumnAdapter;
import com.lorvidor.lazymelon.ui.feed.hottopic.HotTopicShowGate;
import com.lorvidor.lazymelon.ui.feed.topic.FeedTopic;
import com.lorvidor.lazymelon.ui.feed.topic.TopicList;
import com.lorvidor.lazymelon.ui.feed.view.VideoHotTopicItemView;
import com.lorvidor.lazymelon.ui.feed.view.VideoHotTopicTitleView;
import com.lorvidor.lazymelon.uikit.app.DisposableManager;
import com.lorvidor.lazymelon.uikit.behavior.BottomSheetBehavior;
import com.lorvidor.lazymelon.uikit.density.DensityUtil;
import com.lorvidor.lazymelon.uikit.density.StatusBarUtils;
import com.lorvidor.lazymelon.uikit.config.BottomBarConfig;
import com.lorvidor.lazymelon.uikit.event.ShowHotTopicEvent;
import com.lorvidor.lazymelon.uikit.startup.StartupPopManager;
import com.lorvidor.lazymelon.uikit.widget.toast.Toaster;
import com.lorvidor.lazymelon.util.ScreenSizeUtils;
import com.lorvidor.lazymelon.util.PlaySourceHolder;
import com.zalretor.android.jarvis.R;
import com.zalretor.android.lib.core.base.param.feed.VideoData;

import io.reactivex.functions.Function;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements OnClickListener for the title and the five topic items it inflates, and FeedPageView
 * as the interface callers hold.
 */
public class HotTopicPresenter implements View.OnClickListener, FeedPageView {

    /**
     * Root layout passed to the constructor; the topic container and the feed recycler are both
     * looked up inside it.
     */
    private CoordinatorLayout coordinatorLayout;
    private FixFeedRecyclerView feedRecycler;
    /**
     * Behavior taken from the feed recycler's layout params; when it is null, setupBottomSheet
     * configures nothing on it.
     */
    private BottomSheetBehavior bottomSheet;
    /**
     * Found by R.id.topic_list in applyTopPadding; once initTopicViews has run it holds the title,
     * five topic items and the loading view, in that order.
     */
    private ConstraintLayout topicContainer;
    private VideoHotTopicTitleView topicTitleView;
    private LottieAnimationView loadingView;

    /**
     * Current bounce on the visible feed item; it is cancelled and replaced each time the sheet
     * reaches state 3.
     */
    private AnimatorSet bounceAnimator;

    /**
     * Guards initTopicViews so the title, items and loading view are added to the container once.
     */
    private boolean viewsInitialized;
    /**
     * Set by showAutomatically() and read and cleared by reportShow(), so only one state-4 report counts as
     * "auto".
     */
    private boolean autoShown;
    /**
     * Set by the auto-hide handler just before dismiss(), then read and cleared by reportDismiss()
     * so that one dismiss report is labelled auto.
     */
    private boolean autoDismissed;
    /**
     * Becomes true only after showAutomatically() has run, so requestTopics() retries until the show gates
     * pass.
     */
    private boolean topicsLoaded;

    /**
     * Time of the last state-4 change; the state-3 branch subtracts it, e.g. revealed at 10000 ms
     * and covered at 13500 ms gives 3500 ms.
     */
    private long expandedAtMillis;
    private long shownDurationMillis;

    /**
     * Last list accepted by loadTopics or bindFeed; loadTopics compares new results with it by
     * reference to skip rebinding the same object.
     */
    private TopicList hotTopicData;
    /**
     * Single outside listener; onSheetStateChanged and onSheetSlide forward to it after their own
     * work.
     */
    private BottomSheetBehavior.BottomSheetCallback sheetCallback;
    /**
     * Task queued by postTask; it runs once, then is cleared, when the sheet next reports state 3.
     */
    private Runnable pendingAction;
    /**
     * Holds the topic-load and topic-video subscriptions; disposed by a topic click and by
     * release().
     */
    private DisposableManager disposables = new DisposableManager();

    private VideoHotTopicService topicService;
    /**
     * Decides through shouldShow() whether an automatic show is allowed; built from the configured
     * interval and start values.
     */
    private HotTopicShowGate topicAdapter;
    private VideoService videoService;
    /**
     * vcIds of the current topics in list order; read by reportShow and by showTopicVideos when
     * replacing the feed's first item.
     */
    private List<String> topicVcIds;

    /**
     * Only the first loadTopics call asks the service to force a refresh; it is cleared before the
     * fetch, so a failed first fetch is not repeated with force.
     */
    private boolean firstLoad = true;

    /**
     * Ids given to the five inflated item views in order; its length caps how many topics are
     * shown, and onClick matches on these ids.
     */
    private static final int[] topicIds = {
            R.id.video_hot_topic1,
            R.id.video_hot_topic2,
            R.id.video_hot_topic3,
            R.id.video_hot_topic4,
            R.id.video_hot_topic5,
    };

    /**
     * Main-looper handler used as the auto-hide timer: any message it receives dismisses the list
     * if it is still in state 4, marking the dismissal automatic first.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // If the list is already covered nothing happens, so autoDismissed cannot carry onto a
            // later manual dismiss.
            if (isShowing()) {
                autoDismissed = true;
                dismiss();
            }
        }
    };

    /**
     * Tells the feed that the item at position 0 has resumed; posted by showTopicVideos after new
     * videos are inserted at the top.
     */
    private Runnable resumeTask = new Runnable() {
        @Override
        public void run() {
            LifecycleHelper.notifyLifecycleState(feedRecycler, 0, Lifecycle.Event.ON_RESUME, "");
        }
    };

    HotTopicPresenter(CoordinatorLayout parent) {
        topicAdapter = new HotTopicShowGate(parent.getContext(), VcRankConfig.getRankShowIntervalMillis(),
                VcRankConfig.getRankShowStart());
        topicService = ServiceLocator.getService(VideoHotTopicService.class);
        videoService = ServiceLocator.getService(VideoService.class);

        coordinatorLayout = parent;
        feedRecycler = parent.findViewById(R.id.feed_recycler_pager);

        // Must run before setupBottomSheet, which reads the topicContainer field this call
        // assigns.
        applyTopPadding();
        setupBottomSheet();

        // Matched by the unregister in release(); until then onShowHotTopic and
        // onVideoHotTopicResourceReady receive events on the main thread.
        EventBus.getDefault().register(this);
        // Starts the service's refresh; topics are read later through fetchHotTopics.
        topicService.refreshTopics();
    }

    private void applyTopPadding() {
        // Assigned before the early return so the field is set whatever the bottom bar config
        // says.
        topicContainer = coordinatorLayout.findViewById(R.id.topic_list);

        if (BottomBarConfig.getInstance().isBottomBarShown()) {
            return;
        }
        Context context = coordinatorLayout.getContext();

        int left = topicContainer.getPaddingLeft();
        int right = topicContainer.getPaddingRight();
        int bottom = topicContainer.getPaddingBottom();

        // Otherwise the top padding grows by the navigation bar height, e.g. 16 px plus 48 px
        // gives 64 px; left, right and bottom stay as they were.
        topicContainer.setPadding(left, topicContainer.getPaddingTop()
                + BottomBarConfig.getInstance().getNavigationBarHeight(context), right, bottom);
    }

    private void setupBottomSheet() {

        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) feedRecycler.getLayoutParams();
        bottomSheet = (BottomSheetBehavior) layoutParams.getBehavior();

        // Worked example: at density 2 with the bottom bar shown, sheetHeight is 578 px; on a 2000
        // px screen with a 100 px navigation bar and no sticky or full navigation bar,
        // availableHeight is 2000 - 100 - 578 = 1322 px.
        int sheetHeight = calcSheetPeekHeight();
        int availableHeight = calcAvailableHeight(sheetHeight);

        ViewGroup.LayoutParams containerParams = topicContainer.getLayoutParams();
        // The container gets the sheet height, so its height plus the feed's peek height equals
        // the available height.
        containerParams.height = sheetHeight;
        // Starts invisible; onSheetSlide and onSheetStateChanged set its alpha from then on.
        topicContainer.setAlpha(0);

        if (bottomSheet != null) {
            // Dragging stays off until setLoading(true) finds topics.
            bottomSheet.setDraggable(false);
            bottomSheet.setPeekHeight(availableHeight);
            // The presenter's callback is attached only after this call, so it is not yet
            // registered when the initial state is set.
            bottomSheet.setState(3);

            bottomSheet.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onStateChanged(@NonNull View bottomSheet, int newState) {
                    onSheetStateChanged(bottomSheet, newState);
                }

                @Override
                public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                    onSheetSlide(bottomSheet, slideOffset);
                }
            });

        }
    }

    /**
     * Compares only against state 3, the state that dismiss() and postTask() request.
     */
    private boolean isCollapsedState(int state) {
        return state == 3;
    }

    private int calcSheetPeekHeight() {
        Context context = coordinatorLayout.getContext();
        // Base height is 289 dp; the navigation bar height is added when the bottom bar is hidden,
        // matching the extra top padding from applyTopPadding.
        int height = (int) DensityUtil.dpToPx(context, 289);

        if (!BottomBarConfig.getInstance().isBottomBarShown()) {
            height += BottomBarConfig.getInstance().getNavigationBarHeight(context);
        }

        return height;
    }

    private int calcAvailableHeight(int sheetHeight) {
        Context context = coordinatorLayout.getContext();
        // Starts from the full screen height, subtracts each bar the config reports, then the
        // sheet height; the result becomes the feed's peek height.
        int availableHeight = ScreenSizeUtils.getScreenHeight(context);
        if (BottomBarConfig.getInstance().isBottomBarShown()) {
            availableHeight -= BottomBarConfig.getInstance().getNavigationBarHeight(context);
        }
        if (BottomBarConfig.getInstance().isBottomBarSticky()) {
            availableHeight -= BottomBarConfig.getInstance().getBottomBarHeight(context);
        }
        if (StatusBarUtils.hasFullNavigationBar(context)) {
            availableHeight -= StatusBarUtils.getNavigationBarHeight(context);
        }

        availableHeight -= sheetHeight;
        return availableHeight;
    }

    /**
     * fetchImmediately only decides whether dragging is enabled after a non-empty result; both
     * non-empty paths emit true, while a null or empty list emits false without touching any view.
     */
    public Observable<Boolean> loadTopics(boolean fetchImmediately) {
        boolean forceRefresh = firstLoad;
        firstLoad = false;

        return topicService.fetchHotTopics(forceRefresh).flatMap((Function<TopicList, Observable<Boolean>>) topicList -> {
            if (topicList == null
                    || topicList.getItems() == null
                    || topicList.getItems().isEmpty()) {
                return Observable.just(false);
            } else if (hotTopicData == topicList) {
                if (fetchImmediately) {
                    setLoading(true);
                }
                return Observable.just(true);
            }

            hotTopicData = topicList;
            // Rebuilt from scratch so ids from an older list never remain.
            topicVcIds = new ArrayList<>();

            for (FeedTopic topic : hotTopicData.getItems()) {
                topicVcIds.add(topic.getVcId());
            }

            // Views are inflated on the first non-empty list only; later lists just rebind.
            initTopicViews();
            bindTopicViews();

            if (fetchImmediately) {
                setLoading(true);
            }

            return Observable.just(true);
        });
    }

    /**
     * Same binding as loadTopics without a fetch or a drag change; a null or empty list is ignored
     * and the previous topics stay.
     */
    @Override
    public void bindFeed(TopicList data) {

        if (data == null
                || data.getItems() == null
                || data.getItems().isEmpty()) {
            return;
        }

        hotTopicData = data;
        topicVcIds = new ArrayList<>();

        for (FeedTopic topic : hotTopicData.getItems()) {
            topicVcIds.add(topic.getVcId());
        }

        initTopicViews();
        bindTopicViews();
    }

    /**
     * Only controls dragging: false disables it, true enables it only when hasTopics() finds at
     * least one topic.
     */
    @Override
    public void setLoading(boolean loading) {
        logDebug("setBottomSheetEnabled " + loading);
        if (bottomSheet == null) {
            return;
        }
        if (!loading) {
            bottomSheet.setDraggable(false);
        } else {
            bottomSheet.setDraggable(hasTopics());
        }
    }

    private boolean hasTopics() {
        return hotTopicData != null &&
                hotTopicData.getItems() != null &&
                !hotTopicData.getItems().isEmpty();
    }

    /**
     * Holds one callback; a later call replaces the earlier one.
     */
    @Override
    public void addBottomSheetCallback(BottomSheetBehavior.BottomSheetCallback callback) {
        sheetCallback = callback;
    }

    /**
     * state and result are not used; each call re-runs loadTopics(false), which binds topics but
     * leaves dragging alone, then starts the startup pop manager.
     */
    @Override
    public void onLoadStateChanged(int state, boolean result) {
        loadTopics(false).subscribe(topics -> { }, throwable -> onTopicsError(throwable));
        StartupPopManager.getInstance().start();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowHotTopic(ShowHotTopicEvent event) {
        requestTopics();
    }

    /**
     * Shows the half background only while the sheet is in state 3, the same call the state-3
     * branch of onSheetStateChanged makes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoHotTopicResourceReady(ShareInfoPlaceholder event) {
        if (canShowTopic()) {
            topicService.showTopicAt(VcRankConfig.getRankHalfBackground(), topicContainer);
        }
    }

    private void requestTopics() {
        // Once an automatic show has happened, later events do nothing.
        if (topicsLoaded) {
            return;
        }

        // Tracked so a topic click or release() disposes a load still in flight.
        addDisposable(
                loadTopics(true).subscribe(
                        topics -> onTopicsLoaded(topics),
                        throwable -> onTopicsError(throwable)
                )
        );
    }

    private void onTopicsLoaded(Boolean result) throws Exception {
        // The Boolean from loadTopics is not consulted; the current column must be 0, the gate
        // must allow a show and the config must enable the rank. If any check fails topicsLoaded
        // stays false and the next event tries again.
        if (FeedPositionTracker.getInstance().getCurrentColumn() != 0
                || !topicAdapter.shouldShow()
                || !VcRankConfig.isRankShown()) {
            return;
        }
        showAutomatically();
        topicsLoaded = true;
    }

    private void onTopicsError(Throwable e) throws Exception {
        // Only logs through the empty logDebug; topicsLoaded stays false, so a later event
        // retries.
        logDebug("getVCRank failed");
    }

    // State 4: topic list revealed above the feed; state 3: feed covers the topic list again.
    private void onSheetStateChanged(@NonNull View bottomSheet, int newState) {

        if (newState == 4) {
            topicContainer.setAlpha(1);
            expandedAtMillis = System.currentTimeMillis();

            // Captured before reportShow, which clears autoShown.
            boolean isAbout = autoShown;
            reportShow();

            if (isAbout) {
                // Only automatic shows get the auto-hide timer; an earlier pending message is
                // dropped first so one timer runs.
                handler.removeMessages(0);
                handler.sendEmptyMessageDelayed(0, VcRankConfig.getRankAutoHideMillis());
            }

        } else if (newState == 3) {

            topicContainer.setAlpha(0);

            if (bounceAnimator != null) {
                bounceAnimator.cancel();
                bounceAnimator = null;
            }
            // No bounce while the service reports it is loading.
            if (!topicService.isLoading()) {
                // The target is the primary topic view of the first visible feed item when that
                // view is visible, otherwise its secondary one.
                bounceAnimator = createBounceAnimator(getBounceTarget());
                bounceAnimator.start();
            }

            // Computed before reportDismiss, which reads it and then zeroes it.
            shownDurationMillis = System.currentTimeMillis() - expandedAtMillis;
            reportDismiss();

            topicService.showTopicAt(VcRankConfig.getRankHalfBackground(), topicContainer);

            // Covering the list cancels any auto-hide still pending.
            handler.removeMessages(0);
        }

        // Runs after the reports, so a task queued by postTask sees the list covered; a null task
        // leaves nothing to run.
        if (isCollapsedState(newState) && pendingAction != null) {
            pendingAction.run();
            pendingAction = null;
        }

        // The outside listener is told last, after all internal updates.
        if (sheetCallback != null) {
            sheetCallback.onStateChanged(bottomSheet, newState);
        }
    }

    /**
     * Scales the target from 1 to 1.2 and back on both axes; each child repeats once in reverse
     * and the 800 ms set duration applies to each child, so the bounce lasts about 1600 ms.
     */
    private AnimatorSet createBounceAnimator(View target) {
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(target, "scaleX", 1f, 1.2f, 1f);
        scaleX.setRepeatCount(1);
        scaleX.setRepeatMode(ValueAnimator.REVERSE);

        ObjectAnimator scaleY = ObjectAnimator.ofFloat(target, "scaleY", 1f, 1.2f, 1f);
        scaleY.setRepeatCount(1);
        scaleY.setRepeatMode(ValueAnimator.REVERSE);

        AnimatorSet set = new AnimatorSet();
        set.setDuration(800).setInterpolator(new DecelerateInterpolator());
        set.play(scaleX).with(scaleY);
        return set;
    }

    private void onSheetSlide(@NonNull View bottomSheet, float slideOffset) {
        // Container alpha follows 1 - slideOffset: offset 0 shows it fully, offset 1 hides it.
        topicContainer.setAlpha(1 - slideOffset);

        View rotateTarget = getRotateTarget();
        if (rotateTarget != null) {
            // Rotation is (offset - 1) * 180: offset 1 gives 0 degrees, 0.5 gives -90 and 0 gives
            // -180.
            rotateTarget.setRotation((slideOffset - 1) * 180);
        }

        View firstAlphaView = getFirstAlphaView();
        if (firstAlphaView != null) {
            // The two fade views move opposite to the container, fully opaque at offset 1.
            firstAlphaView.setAlpha(slideOffset);
        }

        View secondAlphaView = getSecondAlphaView();
        if (secondAlphaView != null) {
            secondAlphaView.setAlpha(slideOffset);
        }
        if (sheetCallback != null) {
            sheetCallback.onSlide(bottomSheet, slideOffset);
        }
    }

    private View getBounceTarget() {
        FourFeedColumnViewHolder viewHolder = getVisibleHolder();
        if (viewHolder != null) {
            if (viewHolder.getPrimaryTopicView().getVisibility() == View.VISIBLE) {
                return viewHolder.getPrimaryTopicView();
            } else {
                return viewHolder.getSecondaryTopicView();
            }
        }
        return null;
    }

    private View getFirstAlphaView() {
        FourFeedColumnViewHolder viewHolder = getVisibleHolder();
        if (viewHolder != null) {
            return viewHolder.getFirstFadeView();
        }
        return null;
    }

    private View getSecondAlphaView() {
        FourFeedColumnViewHolder viewHolder = getVisibleHolder();
        if (viewHolder != null) {
            return viewHolder.getSecondFadeView();
        }
        return null;
    }

    private View getRotateTarget() {
        FourFeedColumnViewHolder viewHolder = getVisibleHolder();
        if (viewHolder != null) {
            if (viewHolder.getPrimaryTopicView().getVisibility() == View.VISIBLE) {
                return viewHolder.getPrimaryArrowView();
            } else {
                return viewHolder.getSecondaryArrowView();
            }
        }
        return null;
    }

    private boolean canShowTopic() {
        int state = bottomSheet.getState();
        return isCollapsedState(state);
    }

    private FourFeedColumnViewHolder getVisibleHolder() {
        // Uses the first visible adapter position; findViewHolderForAdapterPosition returns null
        // when no holder is bound there, and the getters above then return null.
        LinearLayoutManager layoutManager = (LinearLayoutManager) feedRecycler.getLayoutManager();
        int position = layoutManager.findFirstVisibleItemPosition();
        return (FourFeedColumnViewHolder) feedRecycler.findViewHolderForAdapterPosition(position);
    }

    private void addDisposable(io.reactivex.disposables.Disposable d) {
        disposables.add(d);
    }

    private void initTopicViews() {
        if (viewsInitialized) {
            return;
        }

        Context context = topicContainer.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        // Inflated without attaching so its ConstraintLayout params come from the layout, then
        // added before the items.
        topicTitleView = (VideoHotTopicTitleView) inflater.inflate(R.layout.video_hot_topic_title, topicContainer, false);
        topicContainer.addView(topicTitleView);

        for (int i = 0; i < topicIds.length; i++) {

            VideoHotTopicItemView itemView =
                    (VideoHotTopicItemView) inflater.inflate(R.layout.video_hot_topic_item, topicContainer, false);
            topicContainer.addView(itemView);

            itemView.setOnClickListener(this);
            // The id is set before the next loop pass so the following item can be constrained
            // below it.
            itemView.setId(topicIds[i]);

            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) itemView.getLayoutParams();
            // The first item sits below the view with R.id.topic_title and each later one below
            // the previous item, forming a vertical chain.
            if (i == 0) {
                params.topToBottom = R.id.topic_title;
            } else {
                params.topToBottom = topicIds[i - 1];
            }
        }

        // The loading animation loops forever, is centred by constraints on all four parent edges
        // and starts hidden; it is added after the items.
        LottieAnimationView lottieView = new LottieAnimationView(context);
        lottieView.setRepeatCount(ValueAnimator.INFINITE);
        lottieView.setAnimation("lottie_loading_primary.json");

        int size = context.getResources().getDimensionPixelSize(R.dimen.loading_size);
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(size, size);
        params.leftToLeft = ConstraintSet.PARENT_ID;
        params.topToTop = ConstraintSet.PARENT_ID;
        params.rightToRight = ConstraintSet.PARENT_ID;
        params.bottomToBottom = ConstraintSet.PARENT_ID;
        lottieView.setVisibility(View.GONE);

        loadingView = lottieView;
        topicContainer.addView(lottieView, params);
        viewsInitialized = true;
    }

    private void bindTopicViews() {
        bindTitle();
        bindTopicItems();
    }

    private void bindTitle() {
        topicTitleView.setUpdateTime(hotTopicData.getUpdateTime());
        topicTitleView.setOnClickListener(this);
    }

    private void bindTopicItems() {
        // Looked up again by the same id that applyTopPadding used for topicContainer.
        ConstraintLayout container = coordinatorLayout.findViewById(R.id.topic_list);
        int max = hotTopicData.getItems().size();
        // At most five topics are shown; e.g. eight topics bind only the first five.
        if (max > topicIds.length) {
            max = topicIds.length;
        }

        // Child 0 is the title view, so topic items start at index 1.
        int i = 0;
        for (; i < max; i++) {

            FeedTopic topic = hotTopicData.getItems().get(i);

            VideoHotTopicItemView child = (VideoHotTopicItemView) container.getChildAt(i + 1);
            child.setVisibility(View.VISIBLE);
            // Positions are 1-based ranks.
            child.setPosition(i + 1);
            child.bindTopic(topic);
        }

        // Hides every child after the bound items up to the last one, which is the loading view;
        // e.g. three topics with seven children shows children 1 to 3 and hides 4, 5 and 6.
        for (int j = i; j < container.getChildCount() - 1; j++) {
            View child = container.getChildAt(j + 1);
            child.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Clicks on the title or on a view with R.id.more close the list before the service is
            // told to select more.
            case R.id.more:
            case R.id.topic_title:
                dismiss();
                topicService.selectTopic("more");
                break;
            case R.id.video_hot_topic1:
            case R.id.video_hot_topic2:
            case R.id.video_hot_topic3:
            case R.id.video_hot_topic4:
            case R.id.video_hot_topic5:
                FeedTopic topic = ((VideoHotTopicItemView) view).getHotTopic();
                recordTopicClick(topic);
                // Disposes every tracked subscription, including a pending topic load or an
                // earlier video fetch, before this topic's fetch starts.
                disposables.dispose();

                // A topic without attached video data needs a fetch by vcId; the list closes only
                // once videos arrive.
                if (topic.getVideoData() == null) {
                    addDisposable(
                            videoService.fetchFeedVideos(topic.getVcId())
                                    .subscribe(datas -> onTopicVideosLoaded(datas),
                                            throwable -> onTopicVideosError(throwable))
                    );
                } else {
                    showTopicVideos(new VideoData[]{topic.getVideoData()});
                    dismiss();
                }
                break;
        }
    }

    private void onTopicVideosLoaded(VideoData[] datas) throws Exception {
        // A null or empty result leaves the list open and shows a toast instead.
        if (datas != null && datas.length > 0) {
            showTopicVideos(datas);
            dismiss();
        } else {
            Toaster.show("该话题吧已下线~");
        }
    }

    private void onTopicVideosError(Throwable e) throws Exception {
        logDebug("getFeedCategory failed");
        // Logs through the empty logDebug and shows a toast; the list stays open.
        Toaster.show("网络异常，请稍后重试~");
    }

    private void showTopicVideos(VideoData[] videoData) {
        // The play source is set even when the early return below skips insertion.
        PlaySourceHolder.setSourceHalfPage();

        VideoFeedCache feedCache = VideoFeedCache.getInstance();

        // If the first new video is already the current one, the feed is left unchanged.
        if (feedCache.getCurrentVideo() != null
                && feedCache.getCurrentVideo().getVc_id() != null
                && feedCache.getCurrentVideo().getVc_id().equals(videoData[0].getVc_id())) {
            return;
        }

        // Removes the feed's first item when its id is among the topic ids; the result decides
        // whether position keys must shift.
        boolean removeCurrent = feedCache.removeFirstIfIdIn(topicVcIds);

        FourFeedColumnAdapter contentAdapter = (FourFeedColumnAdapter) feedRecycler.getAdapter();
        VideoFeedCache.getInstance().insertGroup(0, Arrays.asList(videoData));

        if (!removeCurrent) {
            // shiftPositionKeys runs only when nothing was removed, so the insert adds items in
            // front of every existing one.
            FeedPositionTracker.getInstance().shiftPositionKeys();
        }

        FeedPositionTracker.getInstance().updateRowPosition(0, 0);
        contentAdapter.notifyDataSetChanged();

        handler.removeCallbacks(resumeTask);
        // Posted rather than run at once so it runs in a later main-thread message; removing first
        // keeps a single pending copy.
        handler.post(resumeTask);
    }

    public void showAutomatically() {
        // Set before the state change so the state-4 branch and reportShow see an automatic show.
        autoShown = true;
        topicContainer.setVisibility(View.VISIBLE);
        bottomSheet.setState(4);
    }

    @Override
    public boolean isShowing() {
        // The list counts as showing only in state 4.
        return bottomSheet.getState() == 4;
    }

    @Override
    public void dismiss() {
        // A null task means nothing runs when state 3 arrives.
        postTask(null);
    }

    @Override
    public void postTask(Runnable task) {
        // Stored before the state request so the state-3 branch can run it.
        pendingAction = task;
        bottomSheet.setState(3);
    }

    @Override
    public void release() {
        // Stops event delivery and disposes all tracked loads and fetches.
        EventBus.getDefault().unregister(this);
        disposables.dispose();
    }

    private void reportShow() {
        // Without a current video nothing is reported and autoShown is not cleared, so it carries
        // to the next state-4 report.
        VideoData videoData = VideoFeedCache.getInstance().getCurrentVideo();
        if (videoData == null) {
            return;
        }

        HashMap<String, Object> params = new HashMap<>();
        // vc is 1 when the current video has a non-empty vc_id and 0 otherwise.
        params.put("vc", TextUtils.isEmpty(videoData.getVc_id()) ? 0 : 1);
        params.put("vc_id", videoData.getVc_id());

        if (topicVcIds != null && !topicVcIds.isEmpty()) {
            // At most the first five ids are sent, joined by commas; e.g. six ids a to f give
            // a,b,c,d,e.
            int size = topicVcIds.size() > 5 ? 5 : topicVcIds.size();
            String str = TextUtils.join(",", topicVcIds.subList(0, size).toArray());
            params.put("vc_id_list", str);
        }

        LogReporter.getInstance()
                .reportEvent("half_page_show",
                        autoShown ? "auto" : "manual", params);
        autoShown = false;
    }

    private void reportDismiss() {
        HashMap<String, Object> params = new HashMap<>();
        // Reported in whole seconds by integer division: 2999 ms gives 2.
        params.put("duration", shownDurationMillis / 1000);
        logDebug("duration " + shownDurationMillis);
        LogReporter.getInstance().reportEvent("half_page_dismiss",
                autoDismissed ? "auto" : "manual", params);
        // Both values are reset so the next dismiss report starts from zero.
        autoDismissed = false;
        shownDurationMillis = 0;
    }

    private void recordTopicClick(FeedTopic topic) {
        VideoData videoData = VideoFeedCache.getInstance().getCurrentVideo();
        if (videoData == null) {
            return;
        }

        HashMap<String, Object> params = new HashMap<>();
        params.put("vc_id", topic.getVcId());
        params.put("vc", 1);
        // Zero-based index of the topic in the current list; -1 when the list is null or the topic
        // is not in it.
        params.put("position", hotTopicData.getItems() == null
                ? -1 : hotTopicData.getItems().indexOf(topic));
        LogReporter.getInstance()
                .reportEvent("vc_title_clk", "half_page", params);
    }

    /**
     * Empty body: every logDebug call in this class has no effect.
     */
    private void logDebug(String msg) {
    }
}
