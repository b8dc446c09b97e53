/*
 * Push target that opens a single video. fromUri reads the video id, source, push id and "vc_id".
 * toObservable fetches the video through the Pip client, stores it in the shared video field and
 * emits this target. openTarget then routes through a pool thread and the main looper to the
 * player. If PackageChecker.isLazyMelon() is true, the video goes to the "feed" module inside a
 * bundle; otherwise it is placed in MemoryCache for JarvisVideoActivity. routeToPlayer clears
 * video afterwards, so the fetch must complete before openTarget for a video to be carried.
 */
package com.lorvidor.lazymelon.push2;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;
import com.lorvidor.lazymelon.MainApplication;
import com.lorvidor.lazymelon.commonlib.UiThreadPool;
import com.zalretor.android.lib.pip.req.video.one.VideoOneReq;
import com.lorvidor.lazymelon.param.log.PushVideoClick;
import com.lorvidor.lazymelon.param.log.PushVideoError;
import com.lorvidor.lazymelon.pip.Pip;
import com.lorvidor.lazymelon.ui.main.JarvisVideoActivity;
import com.lorvidor.lazymelon.util.EMConstant;
import com.lorvidor.lazymelon.util.EventLogger;
import com.lorvidor.lazymelon.util.PackageChecker;
import com.lorvidor.lazymelon.util.PlaySourceHolder;
import com.lorvidor.lazymelon.util.PlaySourceTracker;
import com.lorvidor.lazymelon.util.memcache.MemoryCache;
import com.zalretor.android.foundation.speedy.okhttp.BaseRsp;
import com.zalretor.android.foundation.speedy.okhttp.RealRsp;
import com.zalretor.android.foundation.speedy.okhttp.RspCall;
import com.zalretor.android.lib.core.base.param.feed.VideoData;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * 推送视频消息
 */
public class PushOpenVideo extends PushTarget {
    protected String videoId;
    /**
     * Only read by handleClick: null logs the click as "notice", anything else as "float".
     */
    private String displayMode;
    /**
     * Written by the request callback, read by routeToPlayer and handleClick, and reset to null
     * after routing.
     */
    protected VideoData video;
    private String vcId;

    PushOpenVideo(EMConstant.PushFrom from, String pushId, String videoId, String displayMode, String vcId) {
        super(from, "open_one_video", pushId);
        this.videoId = videoId;
        this.displayMode = displayMode;
        this.vcId = vcId;
    }

    /**
     * Targets built here get a null display mode, so their clicks log as "notice".
     */
    static PushOpenVideo fromUri(Uri uri) {
        String vid = uri.getQueryParameter("vid");
        String from = uri.getQueryParameter("push_from");
        String id = uri.getQueryParameter("push_id");
        String vcId = uri.getQueryParameter("vc_id");
        return new PushOpenVideo(parsePushFrom(from), id, vid, null, vcId );
    }

    @Override
    public Observable<PushTarget> toObservable() {
        // Observable.create is cold: each subscription sends its own request. An exception thrown
        // while building the request, such as from Long.valueOf, reaches the subscriber through
        // onError.
        return Observable.create(emitter -> requestVideo(emitter));
    }

    private void requestVideo(ObservableEmitter<PushTarget> emitter) throws Exception {
        // videoId must be decimal digits; null or other text throws NumberFormatException before
        // any call is made.
        VideoOneReq videoOneReq = new VideoOneReq(Long.valueOf(videoId), "push", Long.valueOf(2L), vcId);
        String reqJson = new Gson().toJson(videoOneReq);
        Pip pipClient = MainApplication.getInstance().getPipClient();
        Call<BaseRsp> call = pipClient.getApi().getVideoOne(reqJson);
        PlaySourceHolder.setOneShotPushSource();
        pipClient.asyncRequest(call, new RspCall(VideoData.class) {
            @Override
            public void onReturn(Object o) {
                handleRsp((RealRsp<VideoData>) o);
            }

            public void handleRsp(RealRsp<VideoData> realRsp) {
                VideoData videoData = realRsp.data;
                // A response without data is turned into a CodeThrowable with code "shark". It
                // then goes through onError below, so it is logged and reported like a failed
                // call.
                if (videoData == null) {
                    Pip.CodeThrowable throwable = new Pip.CodeThrowable("1");
                    throwable.code = "shark";
                    onError(throwable);
                } else {
                    video = videoData;
                    // Emits the target itself, so the subscriber receives this object with video
                    // already set.
                    emitter.onNext(PushOpenVideo.this);
                    emitter.onComplete();
                }
            }

            @Override
            public void onError(Throwable throwable) {
                // Only CodeThrowable failures are logged with their code; every failure is still
                // passed to the emitter.
                if (throwable instanceof Pip.CodeThrowable) {
                    String code = ((Pip.CodeThrowable) throwable).code;
                    EventLogger.getInstance().logEvent(new PushVideoError(videoId, null, code, pushId, String.valueOf(from)));
                }
                emitter.onError(throwable);
            }
        });
    }

    @Override
    public void openTarget(Activity activity) {
        if (video != null) {
            video.getVid();
        }
        super.openTarget(activity);
        UiThreadPool.getInstance().execute(() -> dispatchOnMain(activity));
    }

    private void dispatchOnMain(Activity activity) {
        synchronized (MainApplication.lock) {
            new Handler(Looper.getMainLooper()).post(() -> routeToPlayer(activity));
        }
    }

    private void routeToPlayer(Activity activity) {
        activity.overridePendingTransition(0, 0);
        Postcard postcard = ARouter.getInstance().build("/act/main");
        // Without a fetched video, the feed module opens with no "goto" payload.
        if (PackageChecker.isLazyMelon()) {
            postcard.withString("moduleName", "feed");
            if (video != null) {
                Bundle bundle = new Bundle();
                video.setIsPush(true);
                bundle.putString("from", "h5");
                bundle.putParcelable("video", video);
                postcard.withParcelable("goto", bundle);
            }
        } else {
            // The cached list always has exactly one element, the current video field.
            List videoDataList = new ArrayList<>();
            videoDataList.add(video);
            MemoryCache.getInstance().put("id_data_list", videoDataList);
            PlaySourceTracker.setSource("push", 0L, 0, pushId);

            Intent intent = new Intent(activity, JarvisVideoActivity.class);
            intent.putExtra("play_source", 0);
            postcard.withParcelable("goto", intent);
        }
        postcard.navigation();
        activity.finish();
        // Clearing the field means a later openTarget without a new fetch carries no video. A
        // handleClick after routing logs a null video.
        video = null;
    }

    @Override
    public void handleClick() {
        super.handleClick();
        NotificationManager mNotificationManager = (NotificationManager) MainApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        if (mNotificationManager != null) {
            // Pushes from H5 or Wechat neither cancel a notification nor log a click. For the
            // rest, the notification id is the video id cut to int, and a non-numeric id is caught
            // and printed.
            if (from != EMConstant.PushFrom.H5 && from != EMConstant.PushFrom.Wechat) {
                try {
                    mNotificationManager.cancel((int) Long.parseLong(videoId));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
        if (from != EMConstant.PushFrom.H5 && from != EMConstant.PushFrom.Wechat) {
            EventLogger.getInstance().logEvent(new PushVideoClick(video, pushId,
                    displayMode == null ? "notice" : "float", String.valueOf(from)));
        }
    }
}
