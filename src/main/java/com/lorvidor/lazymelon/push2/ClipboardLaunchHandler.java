package com.lorvidor.lazymelon.push2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.lorvidor.lazymelon.MainApplication;
import com.lorvidor.lazymelon.commonlib.UiThreadPool;
import com.lorvidor.lazymelon.log.LogReporter;
import com.zalretor.android.lib.pip.req.video.one.VideoOneReq;
import com.lorvidor.lazymelon.pip.Pip;
import com.lorvidor.lazymelon.ui.main.FourFeedActivity;
import com.lorvidor.lazymelon.util.ClipboardReader;
import com.lorvidor.lazymelon.util.EMConstant;
import com.lorvidor.lazymelon.util.PlaySourceHolder;
import com.zalretor.android.foundation.speedy.okhttp.RealRsp;
import com.zalretor.android.foundation.speedy.okhttp.RspCall;
import com.zalretor.android.lib.core.base.param.feed.VideoData;
import com.zalretor.live.utils.LiveIntentUtil;
import com.zalretor.square.presenter.impl.SquareListPresenter;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ClipboardLaunchHandler {

    /**
     * 处理来自静默push或灵敏主动拉起的intent
     * 处理lazypush、lazyrp、lazyjp三个scheme外加空scheme
     * 空scheme来自静默推送intent，使用intent.getXXXExtra方法获取数据，根据"action"字段决定解析使用的key
     */
    public Observable<PushTarget> handleIntent(Intent intent) {
        return Observable
                .just(intent)
                .map(PushTarget::parseIntent)
                .flatMap(pushTarget -> chainTarget(pushTarget))
                .doOnNext(PushTarget::handleClick);
    }

    private static ObservableSource<PushTarget> chainTarget(PushTarget pushTarget) throws Exception {
        Observable<PushTarget> targetObservable = pushTarget.toObservable();
        if (targetObservable != null) {
            return targetObservable;
        } else {
            return Observable.just(pushTarget);
        }
    }

    /**
     * 主动拉起后移到前台，处理剪贴板逻辑
     */
    public void onLaunchActivity(Activity activity) {

        loadClipboardData(null);

        try {
            if (!TextUtils.isEmpty(EMConstant.sessionKey)) {
                PlaySourceHolder.setOneShotPushSource();

                Long feedId = Long.valueOf(EMConstant.sessionKey);
                VideoOneReq videoOneReq = new VideoOneReq(feedId, "push", 1L, EMConstant.tertiaryToken);
                String body = new com.google.gson.Gson().toJson(videoOneReq);
                Pip pip = MainApplication.getInstance().getPipClient();
                pip.asyncRequest(pip.getApi().getVideoOne(body), new RspCall(VideoData.class) {
                    @Override
                    public void onReturn(Object object) {
                        RealRsp<VideoData> rspData = (RealRsp<VideoData>) object;
                        handleRsp(rspData);
                    }

                    public void handleRsp(RealRsp<VideoData> rspData) {
                        VideoData data = rspData.data;
                        if (data != null) {
                            final Bundle bundle = new Bundle();
                            data.setIsPush(true);
                            bundle.putString("from", "h5");
                            bundle.putParcelable("video", data);
                            UiThreadPool.getInstance().execute(
                                    () -> postFeedRoute(bundle));
                        }
                    }

                    private void postFeedRoute(final Bundle bundle) {
                        synchronized (MainApplication.lock) {
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.post(() -> navigateToFeed(bundle));
                        }
                    }

                    private void navigateToFeed(Bundle bundle) {
                        ARouter.getInstance().build("/act/main").withString("moduleName", "feed").withParcelable("goto", bundle).navigation();
                    }

                    @Override
                    public void onError(Throwable error) {
                    }
                });
                EMConstant.sessionKey = null;
            }

            if (!TextUtils.isEmpty(EMConstant.primaryToken) && !TextUtils.isEmpty(EMConstant.sessionSecret)) {
                if (activity instanceof FourFeedActivity) {
                    final Bundle bundle = new Bundle();
                    bundle.putString("room_key", EMConstant.primaryToken);
                    bundle.putString("show_key", EMConstant.sessionSecret);
                    bundle.putBoolean("source_key_share", true);

                    UiThreadPool.getInstance().execute(
                            () -> postLiveRoute(bundle));
                } else {
                    String url = "app://www.video.example/live/liveActivity?key_room_id=" + EMConstant.primaryToken + "&source=" + "stream_city";
                    LiveIntentUtil.startIntentSafely(activity, url);
                }
                EMConstant.primaryToken = "";
                EMConstant.sessionSecret = "";
            }

            if (!TextUtils.isEmpty(EMConstant.secondaryToken)) {
                if (activity instanceof FourFeedActivity) {
                    final Bundle bundle = new Bundle();
                    bundle.putString("post_id", EMConstant.secondaryToken);
                    UiThreadPool.getInstance().execute(
                            () -> postSquareRoute(bundle));
                } else {
                    new SquareListPresenter().jumpToPost(Long.parseLong(EMConstant.secondaryToken));
                }
                EMConstant.secondaryToken = "";
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    private static void postLiveRoute(Bundle bundle) {
        synchronized (MainApplication.lock) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(()
                    -> navigateToLive(bundle));
        }
    }

    private static void navigateToLive(Bundle bundle) {
        ARouter.getInstance().build("/act/main").withString("moduleName", "live")
                .withParcelable("goto", bundle)
                .navigation();
    }

    private static void postSquareRoute(Bundle bundle) {
        synchronized (MainApplication.lock) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(()
                    -> navigateToSquare(bundle));
        }
    }

    private static void navigateToSquare(Bundle bundle) {
        ARouter.getInstance().build("/act/main").withString("moduleName", "square")
                .withParcelable("goto", bundle)
                .navigation();
    }

    public void loadClipboardData(String push) {
        try {
            MainApplication.getInstance().setTabSource("normal");
            ClipboardReader clipboardReader = null;
            String msg = push;
            if (msg == null) {
                clipboardReader = ClipboardReader.create(MainApplication.getInstance());
                msg = clipboardReader.readClipText();
            }
            reportClipboardStart(msg);
            if (!TextUtils.isEmpty(msg)) {
                MainApplication.getInstance().setDeviceToken(msg);
            }


            if (!TextUtils.isEmpty(msg)) {
                JSONObject jsonObject = new JSONObject(msg);
                if (jsonObject.has("vid")) {
                    String vid = jsonObject.getString("vid");
                    EMConstant.sessionKey = vid;
                }
                if (jsonObject.has("source")) {
                    String source = jsonObject.getString("source");
                    MainApplication.getInstance().setTabSource(source);
                }
                if (jsonObject.has("room_id") && jsonObject.has("show_id")) {
                    String roomKey = jsonObject.getString("room_id");
                    String showKey = jsonObject.getString("show_id");
                    EMConstant.primaryToken = roomKey;
                    EMConstant.sessionSecret = showKey;
                }
                if (jsonObject.has("post_id")) {
                    String postId = jsonObject.getString("post_id");
                    EMConstant.secondaryToken = postId;
                }
                if (jsonObject.has("vc_id")) {
                    String vc = jsonObject.getString("vc_id");
                    EMConstant.tertiaryToken = vc;
                }

                if (clipboardReader != null) {
                    clipboardReader.clear();
                }

            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean hasPendingLaunch() {

        return !TextUtils.isEmpty(EMConstant.sessionKey)
                || !TextUtils.isEmpty(EMConstant.primaryToken)
                || !TextUtils.isEmpty(EMConstant.secondaryToken)
                || !TextUtils.isEmpty(EMConstant.tertiaryToken);
    }

    private void reportClipboardStart(String tip) throws JSONException {

        int from = 0;
        if (!TextUtils.isEmpty(tip)) {
            from = 2;
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(tip);
                if (jsonObject.optInt("campaign_type") == 100) {
                    from = 1;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        HashMap<String, Object> extend = new HashMap<>();
        extend.put("from", "" + from);
        LogReporter.getInstance().reportEvent("app_start_clipboard", "", extend);

    }

}
