/*
 * Shows the videos of one answer-card issue in a two-column grid that does not scroll and lets the
 * user jump into the feed from the first one. The vc_id argument picks the list in VideoDataStore,
 * handed to the adapter on the first show only. The static flags active and enabled in
 * VideoDataStore are shared state: a show sets active, the arrow tap sets enabled, and while
 * enabled is false, shows and directional hides are reported as vc_more events.
 */
package com.zalretor.vc.ui;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.airbnb.lottie.LottieAnimationView;
import com.alibaba.android.arouter.launcher.ARouter;
import com.lorvidor.lazymelon.log.LogReporter;
import com.lorvidor.lazymelon.ui.core.LifecycleObserverProvider;
import com.lorvidor.lazymelon.ui.core.LifecycleVisibility;
import com.lorvidor.lazymelon.uikit.app.BaseFragment;
import com.lorvidor.lazymelon.uikit.config.BottomBarConfig;
import com.lorvidor.lazymelon.util.SlideDirections;
import com.zalretor.android.jarvis.R;
import com.zalretor.vc.callback.StateListener;
import com.zalretor.vc.ui.adapter.TopicDecoration;
import com.zalretor.vc.ui.adapter.VcTopicAdapter;
import com.zalretor.vc.util.FadeController;
import com.zalretor.vc.util.VideoDataStore;

import java.util.HashMap;
import java.util.Map;

/**
 * 展示同一答题卡期数下的视频列表
 */
public class VcTopicFragment extends BaseFragment implements View.OnClickListener, LifecycleVisibility,
        LifecycleObserverProvider {


    private RecyclerView topicList;
    private LottieAnimationView arrowAnim;
    private ImageView arrowLeft;
    private String vcId;
    private VcTopicAdapter adapter;
    /**
     * Set on the first show even when the store had no list, so a list stored later is not loaded
     * here.
     */
    private boolean dataLoaded;

    /**
     * The id travels under "vc_id", the key readArguments reads back.
     */
    public static VcTopicFragment newInstance(String id) {
        VcTopicFragment fragment = new VcTopicFragment();
        Bundle args = new Bundle();
        args.putString("vc_id", id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void initData() {
        super.initData();
        initViews();
        readArguments();
    }

    private void initViews() {
        View mRoot = getRootView();
        topicList = mRoot.findViewById(R.id.rv_topic);
        arrowAnim = mRoot.findViewById(R.id.lav_topic_arrow);
        arrowLeft = mRoot.findViewById(R.id.iv_arrow_left);
        arrowLeft.setOnClickListener(this);
        arrowAnim.setOnClickListener(this);
        adapter = new VcTopicAdapter(getActivity());
        // canScrollVertically returns false, so the list never scrolls vertically by itself;
        // nested scrolling is also turned off below.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        topicList.setLayoutManager(layoutManager);
        topicList.addItemDecoration(new TopicDecoration(getActivity()));
        topicList.setAdapter(adapter);
        topicList.setNestedScrollingEnabled(false);
    }

    private void readArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            vcId = bundle.getString("vc_id");
        }
    }

    @Override
    protected int getContentViewId() {
        return R.layout.vc_fragment_topic;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        applyTopPadding();
    }

    /**
     * Only when the bottom bar is hidden: top padding grows by the navigation bar height and
     * bottom padding by the bottom bar height, so padding of 0 with heights 48 and 56 becomes top
     * 48 and bottom 56 px.
     */
    private void applyTopPadding() {
        if (!BottomBarConfig.getInstance().isBottomBarShown()) {
            if (getView() != null) {
                getView().setPadding(0, getView().getPaddingTop()
                        + BottomBarConfig.getInstance().getNavigationBarHeight(getActivity()),
                        0, getView().getPaddingBottom() + BottomBarConfig.getInstance().getBottomBarHeight(getActivity()));
            }
        }
    }

    @Override
    public void lifecycleHide(String trigger) {
        if (rootView == null) return;
        // A hide counts as a slide only while enabled is false and active is true.
        if (!VideoDataStore.enabled && VideoDataStore.active) reportSlide(trigger);
        arrowAnim.pauseAnimation();
    }

    @Override
    public void lifecycleShow(String from) {
        if (rootView == null) return;
        // dataLoaded is set even when nothing was stored, so this lookup happens once per
        // fragment.
        if (adapter != null && !dataLoaded) {
            if (VideoDataStore.getVideos(vcId) != null) {
                adapter.setData(VideoDataStore.getVideos(vcId));
            }
            dataLoaded = true;
        }
        FadeController.getInstance().cancelFade();
        FadeController.getInstance().fadeOut();
        FadeController.getInstance().hide();
        // Marks this page as seen, which makes later hides eligible for slide reports.
        VideoDataStore.active = true;
        if (!VideoDataStore.enabled) {
            reportShow();
        }
        arrowAnim.playAnimation();
        if (getParentFragment() instanceof StateListener)
            ((StateListener) getParentFragment()).onLoadFail();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // With no list or an empty one the tap does nothing; otherwise enabled is set, which turns
        // off show and slide reports, and the main activity's feed module opens on the first video
        // with from "vc".
        if (id == R.id.lav_topic_arrow) {
            if (VideoDataStore.getVideos(vcId) == null
                    || VideoDataStore.getVideos(vcId).size() == 0) return;
            VideoDataStore.enabled = true;
            Bundle bundle = new Bundle();
            // The first element is cast to Parcelable to fit into the bundle.
            bundle.putParcelable("video", (Parcelable) VideoDataStore.getVideos(vcId).get(0));
            bundle.putString("from", "vc");
            ARouter.getInstance().build("/act/main")
                    .withString("moduleName", "feed")
                    .withParcelable("goto", bundle).navigation();
            reportGo();
        } else if (id == R.id.iv_arrow_left && getParentFragment() instanceof StateListener) {
            ((StateListener) getParentFragment()).onLoadStart();
        }
    }

    @Override
    public LifecycleVisibility getLifecycleObserver() {
        return this;
    }

    /**
     * Every event carries only vc_id, which is null if no argument was given.
     */
    private Map<String, Object> buildParams() {
        Map<String, Object> params = new HashMap<>();
        try {
            params.put("vc_id", vcId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }

    private void reportShow() {
        LogReporter.getInstance().reportEvent("vc_more_show", "", buildParams());
    }

    private void reportGo() {
        LogReporter.getInstance().reportEvent("vc_more_go", "", buildParams());
    }

    /**
     * Maps the trigger to "up", "down" or "right" and stores it as the current key before
     * reporting; any other trigger is neither stored nor reported.
     */
    private void reportSlide(String trigger) {
        if (SlideDirections.isDownToUp(trigger)) {
            VideoDataStore.setCurrentKey("up");
        } else if (SlideDirections.isUpToDown(trigger)) {
            VideoDataStore.setCurrentKey("down");
        } else if (SlideDirections.isLeftToRight(trigger)) {
            VideoDataStore.setCurrentKey("right");
        } else {
            return;
        }
        LogReporter.getInstance().reportEvent("vc_more_slide", VideoDataStore.getCurrentKey(), buildParams());
    }
}
