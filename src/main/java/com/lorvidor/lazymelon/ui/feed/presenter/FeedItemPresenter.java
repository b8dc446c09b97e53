/*
 * Drives one video item in the feed. It loads the item's logo into the view's cover with Glide and
 * reports viewed videos over the network. On show notices it picks a play source from the swipe
 * direction, restarts playback and logs a show event for each new video id. Hide notices write
 * into view fields and may hide the loading view. The static scrollDirection is shared by all
 * instances and reset to 0 whenever one is built. Each show also touches shared singletons for
 * fading, play state and the video data store.
 */
package com.lorvidor.lazymelon.ui.feed.presenter;

import android.annotation.SuppressLint;
import android.arch.lifecycle.LifecycleOwner;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;
import com.google.gson.Gson;
import com.lorvidor.lazymelon.MainApplication;
import com.lorvidor.lazymelon.route.ServiceLocator;
import com.lorvidor.lazymelon.commonlib.UiThreadPool;
import com.lorvidor.lazymelon.feed.api.VideoPreloadService;
import com.lorvidor.lazymelon.network.video.view.VideoViewReq;
import com.lorvidor.lazymelon.param.log.ClientShow;
import com.lorvidor.lazymelon.pip.Pip;
import com.lorvidor.lazymelon.ui.core.FeedItemContract;
import com.lorvidor.lazymelon.ui.feed.wrapper.FeedPlayStateManager;
import com.lorvidor.lazymelon.util.AudioTipTracker;
import com.lorvidor.lazymelon.util.EMConstant;
import com.lorvidor.lazymelon.util.EMConstant.VideoPlaySource;
import com.lorvidor.lazymelon.util.EventLogger;
import com.lorvidor.lazymelon.util.PackageChecker;
import com.lorvidor.lazymelon.util.PlaySourceHolder;
import com.lorvidor.lazymelon.util.PlaySourceTracker;
import com.zalretor.android.foundation.speedy.okhttp.BaseRsp;
import com.zalretor.android.foundation.speedy.okhttp.RealRsp;
import com.zalretor.android.foundation.speedy.okhttp.RspCall;
import com.zalretor.android.lib.core.base.param.feed.VideoData;
import com.zalretor.comment.util.LogUtil;
import com.zalretor.libs.glide.GlideImageRequest;
import com.zalretor.libs.glide.ImageLoader2;
import com.zalretor.vc.util.FadeController;
import com.zalretor.vc.util.VideoDataStore;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

public class FeedItemPresenter extends FeedItemContract.AbsFeedItemPresenter {

    private VideoData videoData;
    private Pip pip;
    private VideoPreloadService preloadService;
    private LifecycleOwner lifecycleOwner;
    /**
     * Blocks a second logo load while one is pending. It is cleared when a load starts and set
     * back to true in either Glide callback.
     */
    private boolean logoLoadable = true;
    // swipe direction of the last shown item: 1 down, 2 up, 3 right, 4 left, 0 unset
    public static int scrollDirection;
    /**
     * Read from PlaySourceTracker when the instance is created; lifecycleShow replaces it on
     * restart shows.
     */
    VideoPlaySource playSource = PlaySourceTracker.getPlaySource();

    public  FeedItemPresenter(VideoData videoData) {
        this.videoData = videoData;
        pip = MainApplication.getInstance().getPipClient();
        preloadService = ServiceLocator.getService(VideoPreloadService.class);
        // Resets the direction shared by every instance, so after this it reflects only swipes
        // shown since the newest item was created.
        FeedItemPresenter.scrollDirection = 0;
    }

    @Override
    public VideoPlaySource getPlaySource() {
        // Returns the source from construction until lifecycleShow chooses a new one.
        return playSource;
    }

    @Override
    public void onCreate(LifecycleOwner lifecycleOwner) {
        this.lifecycleOwner = lifecycleOwner;
    }

    @Override
    public void onStart(LifecycleOwner lifecycleOwner) {

    }

    @Override
    public void onResume(LifecycleOwner lifecycleOwner) {

    }

    @Override
    public void onPause(LifecycleOwner lifecycleOwner) {

    }

    @Override
    public void onStop(LifecycleOwner lifecycleOwner) {

    }

    @Override
    public void onDestroy(LifecycleOwner lifecycleOwner) {
        this.lifecycleOwner = null;
    }

    @SuppressLint("CheckResult")
    @Override
    public void bindVideoData(VideoData videoData) {
        // Skips a null item, an item with an empty logo, or a call made while an earlier load is
        // still pending.
        if (videoData == null || TextUtils.isEmpty(videoData.getLogo()) || !logoLoadable) {
            return;
        }
        logoLoadable = false;
        // Captured here so the failure callback can report the load time in milliseconds.
        long startLoadLogoTime = System.currentTimeMillis();
        // Precondition: a view must be attached, because mView is used here without a null check.
        mView.getCoverView().setVisibility(View.VISIBLE);
        // With cross-fade enabled, the new drawable fades over whatever the cover showed before.
        DrawableCrossFadeFactory factory =
                new DrawableCrossFadeFactory.Builder().setCrossFadeEnabled(true).build();
        // The URL comes from the argument, but the decode size comes from the preload service for
        // the videoData field set in the constructor. RESOURCE caches the resized image on disk.
        GlideImageRequest<Drawable> request = ImageLoader2.with(MainApplication.getInstance())
                .load(videoData.getLogo())
                .transition(DrawableTransitionOptions.with(factory))
                .override(preloadService.getFitWidth(this.videoData), preloadService.getFitHeight(this.videoData))
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
        request.listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model,
                    Target<Drawable> target, boolean isFirstResource) {
                Map<String, Object> params = new HashMap<>();
                long now = System.currentTimeMillis();
                // Example: a load that starts at 1000 ms and fails at 1350 ms logs a duration of
                // 350.
                params.put("duration", now - startLoadLogoTime);
                LogUtil.getInstance()
                        .sendLog(MainApplication.getInstance(), "video_logo_load_fail",
                                "row", params);
                // Re-enables loading so a later bind can retry the logo.
                logoLoadable = true;
                // Returning false lets Glide go on with its normal failure handling on the target.
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model,
                    Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                logoLoadable = true;
                // Returning false lets Glide set the drawable on the cover view as usual.
                return false;
            }
        });
        // Starts the request; the listener above fires when it finishes.
        request.into(mView.getCoverView());
    }

    @Override
    public void seekTo(long videoId) {
        // Posts a view request for the given id as JSON; both the reply and any error are ignored.
        VideoViewReq videoViewReq = new VideoViewReq(videoId);
        Gson gson = new Gson();
        String jsonParam = gson.toJson(videoViewReq);
        Call<BaseRsp> call = pip.getApi().videoView(jsonParam);
        RspCall viewMsgRspCall = new RspCall(Object.class) {

            @Override
            public void onReturn(Object realRsp) {
                onResult((RealRsp) realRsp);
            }

            @Override
            public void onError(Throwable throwable) {

            }

            public void onResult(RealRsp<Object> realRsp){
            }
        };
        pip.asyncRequest(call, viewMsgRspCall);
    }

    @Override
    public void bindCover(String vid) {
        // Reports the watch time that VideoFragment sends (api/video/view_complete/). The reply and
        // any error are discarded.
        Call<BaseRsp> call = pip.getApi().completeVideoView(vid);
        RspCall viewMsgRspCall = new RspCall(Object.class) {

            @Override
            public void onReturn(Object realRsp) {
                onResult((RealRsp) realRsp);
            }

            @Override
            public void onError(Throwable throwable) {
            }

            public void onResult(RealRsp<Object> realRsp){
            }
        };
        pip.asyncRequest(call, viewMsgRspCall);
    }

    @Override
    public void setPlaySource(EMConstant.VideoPlaySource playSource) {
        if (mView != null) {
            mView.setPlaySource(playSource);
        }
    }

    public void notifyReset(String lifecycle) {
        if (mView != null) {
            mView.setAuthorName(lifecycle);
        }
    }

    public void notifyHidden(String lifecycle) {
        if (mView != null) {
            mView.setTitle(lifecycle);
        }
    }

    @Override
    public void lifecycleHide(String from) {
        // The source is stored as the view tag first, for every value including an empty one.
        if (mView != null) {
            mView.setTag(from);
        }
        // An empty or "FROM_CONTROLLER" source only sets the author name. Any other source sets
        // the title and also hides the loading view. Example: "rightToLeft" sets the title to
        // "rightToLeft" and hides loading.
        if (TextUtils.isEmpty(from) || "FROM_CONTROLLER".equals(from)) {
            notifyReset(from);
        } else {
            notifyHidden(from);
            if (mView != null) {
                mView.hideLoadingView();
            }
        }
    }

    @Override
    public void lifecycleShow(String from) {
        // With no view attached nothing happens, including none of the shared-state updates at the
        // end.
        if (mView == null) {
            return;
        }
        // a real page switch, or a stopped or failed player, starts playback anew; otherwise resume
        if (!TextUtils.isEmpty(from) && !"FROM_CONTROLLER".equals(from)
                && !"network_available".equals(from)
                || mView.getVideoState() == EMConstant.VideoState.Stopped
                || mView.getVideoState() == EMConstant.VideoState.Error) {
            // Maps the source to a play source, and the four swipe sources also set
            // scrollDirection. Example: "downToUp" gives Up and direction 2. Any other source that
            // reaches here keeps the current playSource.
            if ("up_tab_change".equals(from)) {
                playSource = VideoPlaySource.tab_top;
            } else if ("rightToLeft".equals(from)) {
                playSource = VideoPlaySource.Right;
                scrollDirection = 3;
            } else if ("leftToRight".equals(from)) {
                playSource = VideoPlaySource.Left;
                scrollDirection = 4;
            } else if ("upToDown".equals(from)) {
                playSource = VideoPlaySource.Down;
                scrollDirection = 1;
            } else if ("downToUp".equals(from)) {
                playSource = VideoPlaySource.Up;
                scrollDirection = 2;
            }
            // When PackageChecker.isLazyMelon() holds and PlaySourceHolder has a pending source,
            // the holder's source replaces the one chosen above.
            if (PackageChecker.isLazyMelon()
                    && PlaySourceHolder.hasPendingSource()) {
                playSource = PlaySourceHolder.consumePlaySource();
            }
            // The order is: reset playback, push the chosen source to the view, then log the show
            // with that same source.
            mView.resetPlayback();
            setPlaySource(playSource);
            reportShow(playSource);
        } else {
            // A plain resume passes the source to the view's cover url instead of restarting
            // playback.
            mView.setCoverUrl(from);
        }
        // Both branches end here. The description is set and both VideoDataStore flags are
        // cleared. Any running fade is cancelled before the fade controller shows and reveals.
        mView.setDescription(from);
        VideoDataStore.active = false;
        VideoDataStore.enabled = false;
        FadeController.getInstance().cancelFade();
        FadeController.getInstance().show();
        FadeController.getInstance().reveal();
        if (PackageChecker.isLazyMelon()){
            FeedPlayStateManager.getInstance().dispatchPlayState();
        }
    }

    private void reportShow(EMConstant.VideoPlaySource source) {
        // With no video data there is nothing to report.
        if (videoData == null) {
            return;
        }

        // Shows reached by an Up or Left source are not logged.
        if (source == VideoPlaySource.Up || source == VideoPlaySource.Left) {
            return;
        }

        // The check and the log run on UiThreadPool. A video id already in AudioTipTracker is
        // skipped; otherwise the id is added and one ClientShow is logged with this source.
        UiThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                long vid = videoData.getVid();

                if (AudioTipTracker.getInstance().contains(vid)) {
                    return;
                }
                AudioTipTracker.getInstance().add(vid);
                EventLogger.getInstance().logEvent(
                        new ClientShow(videoData, source.toString(),
                                EMConstant.PlayListSource.normal));
            }
        });
    }

}
