/*
 * A video screen with a single feed, opened through the "/jarvis/video" route. It reads a "goto"
 * bundle and a play source from its intent, passes the bundle to a FeedFragment placed in
 * video_frame, and adds an audio recording fragment. The activity hosts the feed, so most tab and
 * page queries answer with fixed values. Video change callbacks are debounced through a
 * WeakHandler and then passed to LifecycleHelper and the anti-addiction manager. Process-wide feed
 * singletons are reset when the feed loads and again in onDestroy.
 */
package com.lorvidor.lazymelon.ui.main;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.lorvidor.lazymelon.MainApplication;
import com.lorvidor.lazymelon.commonlib.DebugLogger;
import com.lorvidor.lazymelon.commonlib.V8Log;
import com.lorvidor.lazymelon.commonlib.WeakHandler;
import com.lorvidor.lazymelon.debug.DebugService;
import com.lorvidor.lazymelon.network.user.UserInfo;
import com.lorvidor.lazymelon.player.FeedLoadListener;
import com.lorvidor.lazymelon.qqshare.QQShareListener;
import com.lorvidor.lazymelon.teenage.AntiAddictionListener;
import com.lorvidor.lazymelon.teenage.AntiAddictionManager;
import com.lorvidor.lazymelon.ui.core.LifecycleOwnerProvider;
import com.lorvidor.lazymelon.ui.core.VideoDataListener;
import com.lorvidor.lazymelon.ui.feed.FeedFragment;
import com.lorvidor.lazymelon.ui.feed.FeedPositionTracker;
import com.lorvidor.lazymelon.ui.feed.LifecycleHelper;
import com.lorvidor.lazymelon.ui.feed.UpcomingVideoList;
import com.lorvidor.lazymelon.ui.feed.VideoFeedCache;
import com.lorvidor.lazymelon.ui.feed.VolumeListenerRegistry;
import com.lorvidor.lazymelon.ui.main.contract.FourFeedContract;
import com.lorvidor.lazymelon.ui.main.presenter.FourFeedPresenter;
import com.lorvidor.lazymelon.uikit.TabLayoutProvider;
import com.lorvidor.lazymelon.uikit.app.BaseActivity;
import com.lorvidor.lazymelon.uikit.widget.TabLayout;
import com.lorvidor.lazymelon.util.EMConstant;
import com.lorvidor.lazymelon.util.memcache.MemoryCache;
import com.tencent.tauth.Tencent;
import com.zalretor.android.chocliz.view.ChoclizAudioRecordFragment2;
import com.zalretor.android.jarvis.R;
import com.zalretor.android.lib.core.base.param.feed.VideoData;
import com.zalretor.audiorecord.MediaControl;
import com.zalretor.comment.CommentFragment;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/jarvis/video")
public class JarvisVideoActivity extends BaseActivity implements
        WeakHandler.WeakMessageListener,
        LifecycleOwnerProvider,
        VideoDataListener,
        FeedHost,
        FourFeedContract.FourFeedView<FourFeedContract.FourFeedPresenter>,
        Restorable, TabLayoutProvider {
    private FourFeedContract.FourFeedPresenter presenter;
    /**
     * Debounces the video callbacks and runs the delayed resume; onDestroy clears every message
     * still pending on it.
     */
    private WeakHandler messageHandler = new WeakHandler(this);
    private VideoData currentVideo;
    private AntiAddictionManager teenageHelper;
    /**
     * Routing bundle taken from the intent's "goto" extra. It is null when the extra is absent and
     * is cleared by clearGotoBundle.
     */
    private Bundle gotoBundle;
    /**
     * Set only by restoreState, which lets onNewIntent remove the comment fragment shown there.
     */
    private CommentFragment commentFragment;
    /**
     * Starts true and is flipped in onResume and onPause; isActivityResumed reports its value.
     */
    private boolean isResumed = true;
    private LifecycleOwner lifecycleOwner;
    private View layoutRoot;
    private ImageView backButton;
    private TextView categoryTitle;
    private int playSource;
    private boolean isDirectPlay;
    private FeedFragment feedFragment;

    public JarvisVideoActivity() {}

    /**
     * Filled by ARouter.inject in onCreate and again in onNewIntent, and also writable through
     * setSourceFrom.
     */
    @Autowired
    public String routeParam;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the intent before the layout is set; playSource defaults to 0 when the extra is
        // missing.
        readPlaySource();
        lifecycleOwner = this;
        ARouter.getInstance().inject(this);
        setContentView(R.layout.activity_jarvis_video_feed);
        setStatusBarTransparent(false);

        layoutRoot = findViewById(R.id.jarvis_video_layout);
        backButton = findViewById(R.id.video_back);
        backButton.setOnClickListener(v -> onBackClick(v));
        categoryTitle = findViewById(R.id.video_category_title);
        // Only creates the presenter and registers it as a lifecycle observer; the presenter field
        // is filled separately through setPresenter.
        attachPresenter();
    }

    private void onBackClick(View view) {
        finish();
    }

    private void readPlaySource() {
        playSource = getIntent().getIntExtra("play_source", 0);
        // isDirectPlay is true only when the play source is exactly 8.
        isDirectPlay = playSource == 8;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent must come first, because refreshFromIntent reads getIntent(), which would
        // otherwise still return the launch intent.
        setIntent(intent);
        // Injecting again updates routeParam from the new route's parameters.
        ARouter.getInstance().inject(this);
        refreshFromIntent();

        // 移除评论页
        if (commentFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(commentFragment).commitAllowingStateLoss();
        }
    }

    private void attachPresenter() {
        // This local variable shadows the presenter field, and the method leaves the field
        // untouched.
        FourFeedPresenter presenter = new FourFeedPresenter(this, getSupportFragmentManager());
        getLifecycle().addObserver(presenter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isResumed = true;
        // The debug service follows the resume and pause cycle only when the application's from
        // type is 1.
        if (MainApplication.getInstance().getFromType() == 1) {
            showDebugService();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isResumed = false;
        if (MainApplication.getInstance().getFromType() == 1) {
            hideDebugService();
        }
    }

    private ChoclizAudioRecordFragment2 audioRecordFragment;
    final String audioTag = "audio";

    private void showAudioRecordFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        ensureAudioFragment();
        // replace under the "audio" tag drops whatever the container held.
        // commitNowAllowingStateLoss attaches the fragment synchronously and does not throw if
        // state has already been saved.
        transaction.replace(R.id.audio_record_container, audioRecordFragment, audioTag);
        transaction.show(audioRecordFragment);
        transaction.commitNowAllowingStateLoss();
    }

    private void ensureAudioFragment() {
        // The fragment is created once and reused by every later call to showAudioRecordFragment.
        if (audioRecordFragment == null) {
            synchronized (JarvisVideoActivity.class) {
                if (audioRecordFragment == null) {
                    audioRecordFragment = ChoclizAudioRecordFragment2.newInstance();
                }
            }
        }
    }

    @Override
    public void setPresenter(FourFeedContract.FourFeedPresenter fourFeedPresenter) {
        this.presenter = fourFeedPresenter;
    }

    /**
     * Order matters. refreshFromIntent fills gotoBundle before the feed fragment receives it.
     * teenageHelper exists only from here on, and handleWeakMessage, onBottomTabClicked and onDestroy
     * use it without a null check.
     */
    @Override
    public void initViews() {
        refreshFromIntent();
        teenageHelper = new AntiAddictionManager(this);
        teenageHelper.init();
        teenageHelper.setListener(new AntiAddictionListener() {
            @Override
            public void onStateChanged() {
                onTeenageModeChanged();
            }

            @Override
            public void onClose() {
            }
        });
        loadFeedFragment();
    }

    private void loadFeedFragment() {
        // The position tracker and the video cache are one per process and still hold the main
        // feed's columns (and its spent first load): this feed starts clean, as onDestroy leaves it.
        FeedPositionTracker.getInstance().reset();
        VideoFeedCache.getInstance().clear();
        // The bundle that refreshFromIntent read becomes the fragment's arguments.
        feedFragment = FeedFragment.newInstance(gotoBundle);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.video_frame, feedFragment)
                .commitAllowingStateLoss();
        showAudioRecordFragment();
    }

    @Override
    public void onPageRefresh() {
    }

    @Override
    public void initBottomTabs() {
    }

    @Override
    public void onLoginPrompted() {
    }

    public void onTeenageModeChanged() {
         updateTeenageMode();
    }

    public void updateTeenageMode() {
    }

    public void clearGotoBundle() {
        gotoBundle = null;
    }

    @Override
    public void initTopTabs() {

    }

    @Override
    public TabLayout getTabLayout() {
        return null;
    }

    @Override
    public void onTabReselected() {
        // Waits 48 ms (3 * 16) before sending ON_RESUME to the feed fragment again under the
        // "main" tag; onDestroy removes the message if it is still pending.
        messageHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LifecycleHelper.notifyLifeState(feedFragment, Lifecycle.Event.ON_RESUME, getLifeStateTag());
            }
        }, 3 * 16);
    }

    private String getLifeStateTag() {
        return "main";
    }


    @Override
    public boolean canHandleBackPress() {
        return true;
    }

    @Override
    public boolean isCityPageCurrent() {
        return false;
    }

    @Override
    public boolean isLivePageCurrent() {
        return false;
    }

    @Override
    public boolean isActivityResumed() {
        return isResumed;
    }

    @Override
    public boolean isSquarePageCurrent() {
        return false;
    }

    @Override
    public boolean isRoomListPageCurrent() {
        return false;
    }

    @Override
    public boolean isNearByPageCurrent() {
        return false;
    }

    @Override
    public boolean isInterceptEnabled() {
        return false;
    }

    @Override
    public void notifyTabChange(int position, int positionOffsetPixels) {

    }

    @Override
    public void notifyFeedIndex(int position) {
        if (feedFragment != null) {
            // The position is passed on only after loadFeedFragment has created the feed fragment;
            // calls made before that are dropped.
            feedFragment.onPositionChanged(position);
        }
    }

    @Override
    public List<VideoData> getCachedVideos() {
        // Builds a new list on each call: first the videos cached under "id_data_list", if that
        // entry is a List, then the upcoming videos. For example, 3 cached and 2 upcoming give 5
        // in that order; with neither, the result is empty.
        List<VideoData> idList = new ArrayList<>();
        Object data = MemoryCache.getInstance().get("id_data_list");
        if (data != null && data instanceof List) {
            // The element type is not checked; every entry is treated as VideoData.
            List<VideoData> dataList = (List<VideoData>) data;
            if (dataList.size() > 0) {
                idList.addAll(dataList);
            }
        }

        idList.addAll(UpcomingVideoList.getInstance().getVideos());
        return idList;
    }

    @Override
    public boolean isPresenterReady() {
        // Reads the presenter stored by setPresenter, so it needs that call to have happened
        // first.
        return presenter.isReady();
    }

    @Override
    public AntiAddictionManager getTeenageManager() {
        return teenageHelper;
    }

    @Override
    public void onUserInfoReceived(UserInfo userInfo) {

    }

    @Override
    public void refreshFeedTab(int position, boolean isRefresh) {
        if (feedFragment != null) {
            feedFragment.onPageSelected(position, isRefresh);
        }
    }

    private void refreshFromIntent() {
        if (getIntent() != null) {
            // A new intent without "goto" sets gotoBundle back to null, because getParcelableExtra
            // returns null for a missing key.
            gotoBundle = getIntent().getParcelableExtra("goto");
            if (gotoBundle != null) {

                // Fragments already in the manager that implement FeedLoadListener are refreshed
                // in place. When called from initViews the feed fragment is not added yet, so it
                // gets the bundle through FeedFragment.newInstance instead.
                List<Fragment> fragments = getSupportFragmentManager().getFragments();
                if (fragments == null) return;
                for (Fragment fragment : fragments) {
                    if (fragment instanceof FeedLoadListener) {
                        ((FeedLoadListener) fragment).refreshData(gotoBundle);
                    }
                }
            }
        }
    }


    @Override
    protected void onDestroy() {
        // Pending debounced messages and the delayed resume are dropped first, so none of them
        // runs against the torn-down screen.
        messageHandler.removeCallbacksAndMessages(null);
        teenageHelper.destroy();
        MediaControl.getInstance().setCallBListen(null);
        // Restores the shared singletons for the next feed: the upcoming list is refilled, volume
        // listeners are dropped, and the cache and tracker are reset the same way loadFeedFragment
        // does on entry.
        UpcomingVideoList.getInstance().refill();
        VolumeListenerRegistry.getInstance().clearAllListeners();
        VideoFeedCache.getInstance().clear();
        FeedPositionTracker.getInstance().reset();
        super.onDestroy();
    }

    @Override
    public LifecycleOwner getLifecycleOwner() {
        return lifecycleOwner;
    }

    @Override
    public void handleWeakMessage(Message msg) {
        // Message 4396 comes from onVideoDataChanged. It records the video, checks the
        // anti-addiction state again and reports the change. The flag passed is false while
        // EMConstant.syncInProgress is set.
        if (msg.what == 4396 && msg.obj instanceof VideoData) {
            currentVideo = (VideoData) msg.obj;
            teenageHelper.checkState();
            LifecycleHelper.onVideoChange(this, currentVideo, !EMConstant.syncInProgress);
        } else if (msg.what == 4397 && msg.obj instanceof VideoData) {
            currentVideo = (VideoData) msg.obj;
            LifecycleHelper.onVideoPreChange(this, currentVideo, !EMConstant.syncInProgress);
        }
    }

    @Override
    public void onBottomTabClicked(int position) {
        teenageHelper.checkState();
    }

    @Override
    public void notifyPauseCurrentTab() {
        if (feedFragment != null) {
            // Unlike onTabReselected, these lifecycle notices carry an empty tag.
            LifecycleHelper.notifyLifeState(feedFragment, Lifecycle.Event.ON_PAUSE, "");
        } else {
            V8Log.logError("FourFeedActivity", "fragments为空");
        }
    }

    @Override
    public void notifyResumeCurrentTab() {
        if (feedFragment != null) {
            LifecycleHelper.notifyLifeState(feedFragment, Lifecycle.Event.ON_RESUME, "");
        } else {
            V8Log.logError("FourFeedActivity", "fragments为空");
        }
    }

    @Override
    public String getSourceFrom() {
        return routeParam;
    }

    @Override
    public void setSourceFrom(String routeParam) {
        this.routeParam = routeParam;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onVideoDataChanged(final VideoData videoData, boolean isCompletion) {
        // Any queued 4396 is dropped before a new one is sent, so rapid changes collapse into the
        // latest one: calls at 0 ms and 30 ms deliver only the second video, at 78 ms.
        if (messageHandler.hasMessages(4396)) {
            messageHandler.removeMessages(4396);
        }
        Message message = messageHandler.obtainMessage(4396);
        message.obj = videoData;
        messageHandler.sendMessageDelayed(message, 3 * 16);
    }

    @Override
    public void onVideoData(final VideoData videoData) {
        // The same 48 ms debounce as onVideoDataChanged, on its own message code so the two never
        // cancel each other.
        if (messageHandler.hasMessages(4397)) {
            messageHandler.removeMessages(4397);
        }
        Message message = messageHandler.obtainMessage(4397);
        message.obj = videoData;
        messageHandler.sendMessageDelayed(message, 3 * 16);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for request code 10103 go to the Tencent SDK with a share listener bound to the
        // video that handleWeakMessage delivered last. That video is null if none has arrived yet.
        if (requestCode == 10103) {
            Tencent.onActivityResultData(requestCode, resultCode, data, new QQShareListener(this, currentVideo));
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {        //获取焦点
            DebugLogger.logDebug("FOUR onWindowFocusChanged: has Focused");
        }
    }


    private void showDebugService() {
        Intent intent = new Intent(this, DebugService.class);
        // Both debug methods start DebugService and differ only in the "action" extra.
        intent.putExtra("action", "show");
        startService(intent);
    }

    private void hideDebugService() {
        Intent intent = new Intent(this, DebugService.class);
        intent.putExtra("action", "hide");
        startService(intent);
    }

    @Override
    public void restoreState(Bundle bundle) {
        // The restored comment fragment is kept in commentFragment so that a later onNewIntent can
        // remove it.
        commentFragment = CommentFragment.createFragment(bundle);
        commentFragment.show(getSupportFragmentManager(), "");
    }
}
