/*
 * Backs one feed item view that carries ad data. It keeps the item's video data and the
 * application's network client, and holds the lifecycle owner from create to destroy. Show and
 * hide notices are forwarded to the item view as text written into its fields, or as a null play
 * source. Most lifecycle callbacks do nothing, and seekTo posts a view request whose reply is
 * ignored.
 */
package com.lorvidor.lazymelon.ui.feed.presenter;

import android.arch.lifecycle.LifecycleOwner;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.lorvidor.lazymelon.MainApplication;
import com.lorvidor.lazymelon.network.video.view.VideoViewReq;
import com.lorvidor.lazymelon.pip.Pip;
import com.lorvidor.lazymelon.ui.core.FeedItemContract;
import com.lorvidor.lazymelon.util.EMConstant;
import com.lorvidor.lazymelon.util.EMConstant.VideoPlaySource;
import com.zalretor.android.foundation.speedy.okhttp.BaseRsp;
import com.zalretor.android.foundation.speedy.okhttp.RealRsp;
import com.zalretor.android.foundation.speedy.okhttp.RspCall;
import com.zalretor.android.lib.core.base.param.feed.VideoData;
import com.zalretor.android.lib.util.StringUtil;

import retrofit2.Call;

public class FeedAdItemPresenter extends FeedItemContract.AbsFeedItemPresenter {

    private boolean logoEnabled = true;
    private Pip pip;

    private VideoData video;

    private LifecycleOwner lifecycleOwner;

    /**
     * The client comes from the application singleton, so the application must be initialised
     * before this presenter is built.
     */
    public FeedAdItemPresenter(VideoData videoData) {
        video = videoData;
        pip = MainApplication.getInstance().getPipClient();
    }

    @Override
    public VideoPlaySource getPlaySource() {
        // Always null, so callers of getPlaySource must handle a missing source for these items.
        return null;
    }

    @Override
    public void bindCover(String secret) {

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
        // Drops the owner reference, then writes an empty string into the view's title through
        // notifyHidden.
        this.lifecycleOwner = null;
        notifyHidden("");
    }

    @Override
    public void bindVideoData(VideoData videoData) {
        // Exits early on a null item, an empty logo, or logoEnabled set to false.
        if (videoData == null || TextUtils.isEmpty(videoData.getLogo()) || !logoEnabled) {
            return;
        }

    }

    @Override
    public void seekTo(long videoId) {
        // Gson turns the request into the JSON string that the api call takes. The call then runs
        // asynchronously through pip.
        VideoViewReq videoViewReq = new VideoViewReq(videoId);
        Gson gson = new Gson();
        String jsonParam = gson.toJson(videoViewReq);
        Call<BaseRsp> call = pip.getApi().videoView(jsonParam);
        RspCall viewMsgRspCall = new RspCall(Object.class) {

            @Override
            public void onReturn(Object realRsp) {
                // The raw return is cast to RealRsp so it reaches onResult, which does nothing
                // with it; onError likewise discards failures.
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
        // Every view update in this class is skipped when no view is attached; mView is inherited
        // from BasePresenter.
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
        // An empty source goes to the view's author name, and any other source goes to its title.
        // In both cases the source then becomes the view tag. Example: lifecycleHide("x") sets the
        // title to "x" and the tag to "x".
        if (StringUtil.isEmpty(from)) {
            notifyReset(from);
        } else {
            notifyHidden(from);
        }
        if (mView != null) {
            mView.setTag(from);
        }
    }

    @Override
    public void lifecycleShow(String from) {
        // An empty source is passed to the view's cover url, and any other source passes null to
        // setPlaySource. Both cases end by setting the view's description to the source.
        if (StringUtil.isEmpty(from)) {
            if (mView != null) {
                mView.setCoverUrl(from);
            }
        } else {
            this.setPlaySource(null);
        }
        if (mView != null) {
            mView.setDescription(from);
        }
    }
}
