/*
 * Shows one ad cell of the feed grid. The fragment is built with only a column and row, reads its
 * VideoData from FeedVideoCache for that cell, and hosts a VideoInfoFragment child that is given
 * the same data. Its presenter, a FeedAdItemPresenter built from the video data, observes this
 * fragment's lifecycle and, when the activity offers one, the host's lifecycle owner, and is
 * handed to LifecycleHelper as the visibility observer. Most view callbacks do nothing;
 * setPlaySource forwards the video to the activity through LifecycleHelper.
 */
package com.lorvidor.lazymelon.ui.feed;

import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.LifecycleOwner;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lorvidor.lazymelon.commonlib.AuthorLayout;
import com.lorvidor.lazymelon.commonlib.WeakHandler;
import com.lorvidor.lazymelon.ui.core.FeedItemContract;
import com.lorvidor.lazymelon.ui.core.LifecycleObserverProvider;
import com.lorvidor.lazymelon.ui.core.LifecycleOwnerProvider;
import com.lorvidor.lazymelon.ui.core.LifecycleVisibility;
import com.lorvidor.lazymelon.ui.feed.presenter.FeedAdItemPresenter;
import com.lorvidor.lazymelon.ui.main.FourFeedActivity;
import com.lorvidor.lazymelon.uikit.app.BaseFragment;
import com.lorvidor.lazymelon.uikit.app.BasePresenter;
import com.lorvidor.lazymelon.util.EMConstant;
import com.zalretor.android.jarvis.R;
import com.zalretor.android.lib.core.base.param.feed.VideoData;

import java.util.ArrayList;
import java.util.List;

public class FourAdVideoRowItemFragment extends BaseFragment implements WeakHandler.WeakMessageListener,
        FeedItemContract.FeedItemView, LifecycleObserverProvider {

    private VideoData videoData;
    WeakHandler contentHelper;
    private VideoInfoFragment videoInfoFragment;

    @Override protected BasePresenter createPresenter() {
        return createAdPresenter();
    }

    @Override protected int getContentViewId() {
        return -1;
    }

    /**
     * Only the coordinates go into the arguments; the video must already be in FeedVideoCache
     * under the same cell, for example putVideo(1, 3, data) before newInstance(1, 3).
     */
    public static FourAdVideoRowItemFragment newInstance(int columnPos, int position) {
        FourAdVideoRowItemFragment item = new FourAdVideoRowItemFragment();
        Bundle data = new Bundle();
        data.putInt("columnPosition", columnPos);
        data.putInt("rowPosition", position);
        item.setArguments(data);
        return item;
    }

    @Override public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentManager manager = getChildFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // A fragment already held under this tag is reused; otherwise a new one is added.
        videoInfoFragment =
                (VideoInfoFragment) manager.findFragmentByTag("video_operation");
        if (videoInfoFragment == null) {
            videoInfoFragment = VideoInfoFragment.newInstance();
            transaction.replace(R.id.video_info, videoInfoFragment, "video_operation");
        }
        // The data is passed on every view creation, including when the child fragment was reused.
        videoInfoFragment.setVideoData(videoData);
        // commitNow runs the transaction at once, so the child is attached before this method
        // returns.
        transaction.commitNow();
    }

    private void bindVideoData(VideoData item) {
        // Cells with no video or no video object bind nothing.
        if (item == null || item.getObject() == null) {
            return;
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        boolean isRelativeRoot = rootView instanceof RelativeLayout;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so videoData is already loaded if the presenter is built
        // there; createAdPresenter reads that field.
        readArguments();
        super.onCreate(savedInstanceState);
        // The presenter must implement LifecycleObserver, or this cast throws ClassCastException.
        getLifecycle().addObserver((LifecycleObserver) mPresenter);
        // Needs the fragment attached to an activity; otherwise no host observer is added.
        observeHostLifecycle();
        contentHelper = new WeakHandler(this);
    }

    private void readArguments() {
        Bundle arguments = getArguments();
        // A fragment not made through newInstance has no arguments and fails here.
        if (arguments == null) {
            throw new IllegalArgumentException("not set video data !");
        }
        // Missing keys fall back to -1, so the lookup then uses cell -1,-1.
        int columnPosition = arguments.getInt("columnPosition", -1);
        int position = arguments.getInt("rowPosition", -1);

        // Null when the cache holds nothing for this cell.
        videoData = FeedVideoCache.getInstance().getVideo(columnPosition, position);
    }

    @Override public void initData() {
        // Retries the cache lookup, which picks up a video stored after onCreate.
        if (videoData == null || videoData.getObject() == null) {
            readArguments();
        }

        if (videoData == null || videoData.getObject() == null) {
            return;
        }

        bindVideoData(videoData);
    }

    @Override public void setDescription(String description) {
        if (videoInfoFragment != null) {
            videoInfoFragment.registerBus(description);
        }
    }

    @Override public void setTag(String tags) {
        if (videoInfoFragment != null) {
            videoInfoFragment.unregisterBus(tags);
        }
    }

    @Override public void setAuthorName(String authorName) {

    }

    @Override public void setCoverUrl(String url) {

    }

    @Override public ImageView getCoverView() {
        return null;
    }

    @Override public void showLoadingView() {

    }

    @Override public void setProgress(int progress) {

    }

    @Override public void setPlaySourceState(EMConstant.VideoPlaySource source, boolean isPause) {

    }

    @Override public void setPlaySource(EMConstant.VideoPlaySource source) {
        // Requires onViewCreated to have run, since videoInfoFragment is used without a null check
        // below.
        if (videoData == null || videoData.getObject() == null) {
            return;
        }
        AuthorLayout authorLayout = videoInfoFragment.getAuthorLayout();
        List<View> views = new ArrayList<>();
        views.add(authorLayout);
        views.add(authorLayout.getIvFollow());
        if (getActivity() != null) {
            if (getActivity() instanceof FourFeedActivity) {
            }
        }
        // Sends the pre-change notice first and then the change notice, both only to an activity
        // that is a VideoDataListener.
        LifecycleHelper.onVideoPreChangeAct(getContext(), videoData);
        LifecycleHelper.onVideoChangeAct(getActivity(), videoData);
    }

    @Override public void setTitle(String title) {

    }

    @Override public void hideLoadingView() {

    }

    @Override public void showControls() {

    }

    @Override public void hideControls() {

    }

    @Override public EMConstant.VideoState replaceVideoState(EMConstant.VideoState state) {
        return null;
    }

    @Override public EMConstant.VideoState getVideoState() {
        return null;
    }

    @Override public void resetPlayback() {

    }

    @Override public void handleWeakMessage(Message msg) {

    }

    /**
     * 记录宿主Activity提供的生命周期所有者。
     */
    @Nullable
    private LifecycleOwner hostLifecycleOwner;
    public void observeHostLifecycle() {
        if (getActivity() == null) {
            return;
        }
        // The owner is kept so onDestroy removes the observer from the same lifecycle it was added
        // to.
        if (getActivity() instanceof LifecycleOwnerProvider) {
            hostLifecycleOwner = ((LifecycleOwnerProvider) getActivity()).getLifecycleOwner();
            if (hostLifecycleOwner != null) {
                hostLifecycleOwner.getLifecycle().addObserver((LifecycleObserver) mPresenter);
            }
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (hostLifecycleOwner != null) {
            hostLifecycleOwner.getLifecycle().removeObserver((LifecycleObserver) mPresenter);
        }
    }
    /**
     * LifecycleHelper.notifyLifeState calls lifecycleShow and lifecycleHide on this object, so the
     * presenter must implement LifecycleVisibility.
     */
    @Override public LifecycleVisibility getLifecycleObserver() {
        return (LifecycleVisibility) mPresenter;
    }

    protected FeedItemContract.AbsFeedItemPresenter createAdPresenter() {
        return new FeedAdItemPresenter(videoData);
    }
}
