package com.lorvidor.lazymelon.push2;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.lorvidor.lazymelon.MainApplication;
import com.lorvidor.lazymelon.commonlib.CommonHelper;
import com.lorvidor.lazymelon.debug.DebugInfoHolder;
import com.lorvidor.lazymelon.param.log.NotificationEvent;
import com.lorvidor.lazymelon.param.log.PushClickEvent;
import com.lorvidor.lazymelon.param.log.ReactiveStartLog;
import com.lorvidor.lazymelon.util.AppLifecycleUtil;
import com.lorvidor.lazymelon.util.AppStartReporter;
import com.lorvidor.lazymelon.util.EMConstant;
import com.lorvidor.lazymelon.util.EventLogger;

import io.reactivex.Observable;

import org.json.JSONException;

public abstract class PushTarget {
    public EMConstant.PushFrom from;
    public String pushId;
    public String action;
    protected String payload;

    PushTarget(EMConstant.PushFrom from, String action, String pushId) {
        this.from = from;
        this.action = action;
        this.pushId = pushId;
    }

    /**
     * 处理点击push事件
     */
    public void handleClick() {
        EventLogger.getInstance().logEvent(new PushClickEvent(payload));
    }
    /**
     * 打开push
     */
    public void openTarget(Activity activity) {
        try {
            AppStartReporter.getInstance().reportAppStart(activity,
                    MainApplication.getInstance().getTabSource(),
                    System.currentTimeMillis(), false, MainApplication.getInstance().getPageSource(), payload);
            MainApplication.getInstance().setPageSource(null);
            AppLifecycleUtil.getInstance().setSplashHandled(true);
            EventLogger.getInstance().logEvent(new NotificationEvent(activity));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Nullable
    public static PushTarget parseIntent(Intent intent) throws Exception {
        String scheme = intent.getScheme();
        if (TextUtils.isEmpty(scheme)) {
            return parseExtras(intent);
        }

        switch (scheme) {
            case "lazypush": {
                return parseUri(intent.toUri(Intent.URI_INTENT_SCHEME));
            }
            case "lazyrp": {
                Uri uri = Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME));
                String vid = uri.getQueryParameter("vid");
                String source = uri.getQueryParameter("from");
                EMConstant.sessionKey = vid;
                EMConstant.primaryToken = uri.getQueryParameter("room_id");
                EMConstant.sessionSecret = uri.getQueryParameter("show_id");
                EMConstant.secondaryToken = uri.getQueryParameter("post_id");
                EMConstant.tertiaryToken = uri.getQueryParameter("vc_id");

                if (!TextUtils.isEmpty(source)) {
                    EventLogger.getInstance().logEvent(new ReactiveStartLog(vid, source));
                    DebugInfoHolder.setDebugInfo(source);
                }

                MainApplication.getInstance().setTabSource("h5");
                break;
            }

            case "lazyjp": {
                return PushUriRoute.fromUri(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
            }
        }

        return null;
    }

    @Nullable
    private static PushTarget parseUri(String uriStr) throws JSONException {
        try {
            Uri uri;
            if (uriStr.contains("@@")) {
                uriStr = uriStr.trim().substring(0, uriStr.indexOf("@@"));
            }

            uri = Uri.parse(uriStr);

            if (uriStr.contains("extra")) {
                String ab = uri.getQueryParameter("extra");
                CommonHelper.applyGeneralisedAb(ab);
            }
            MainApplication.getInstance().setTabSource("push");
            String action = uri.getQueryParameter("action");
            if (TextUtils.isEmpty(action)) return null;
            switch (action) {
                case "open_one_video":
                    return PushOpenVideo.fromUri(uri);
                case "open_msg":
                    return PushOpenRoom.fromUri(uri);
                case "open_category":
                    return CategoryPushTarget.parseCategoryUri(uri);
                case "open_web":
                    return WebPushTarget.parseWebUri(uri);
                case "open_group_list":
                    return PushOpenGroupList.fromUri(uri);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Nullable
    private static PushTarget parseExtras(Intent intent) {
        try {
            String action = intent.getStringExtra("action");
            if (TextUtils.isEmpty(action)) return null;
            MainApplication.getInstance().setTabSource("push");
            EMConstant.PushFrom from = EMConstant.PushFrom.UMeng;
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                Object pushFrom = bundle.get("push_from");
                if (pushFrom instanceof EMConstant.PushFrom) {
                    from = (EMConstant.PushFrom) pushFrom;
                }
            }

            String pushId = intent.getStringExtra("push_id");
            String payload = intent.getStringExtra("payload");
            switch (action) {
                case "open_one_video": {
                    String vid = intent.getStringExtra("vid");
                    String vcId = intent.getStringExtra("vc_id");
                    final PushOpenVideo pushOpenVideo = new PushOpenVideo(from, pushId, vid, null, vcId);
                    pushOpenVideo.setPayload(payload);
                    return pushOpenVideo;
                }

                case "open_msg": {

                    final int msgType = intent.getIntExtra("msg_type", 0);
                    final String messageId = intent.getStringExtra("message_id");
                    final String rootKey = intent.getStringExtra("room_key");
                    final String showKey = intent.getStringExtra("show_key");

                    final PushOpenRoom pushOpenRoom = new PushOpenRoom(from, pushId, messageId,
                            String.valueOf(msgType), rootKey, showKey);
                    pushOpenRoom.setPayload(payload);
                    return pushOpenRoom;
                }
                case "open_category": {
                    String categoryId = intent.getStringExtra("category_id");

                    final CategoryPushTarget categoryPushTarget = new CategoryPushTarget(from, pushId, categoryId);
                    categoryPushTarget.setPayload(payload);
                    return categoryPushTarget;
                }
                case "open_web": {
                    String webUrl = intent.getStringExtra("web_url");

                    final WebPushTarget webPushTarget = new WebPushTarget(from, pushId, webUrl);
                    webPushTarget.setPayload(payload);
                    return webPushTarget;
                }
                case "open_group_list": {
                    final int msgType = intent.getIntExtra("msg_type", 0);
                    final String messageId = intent.getStringExtra("message_id");
                    final String groupId = intent.getStringExtra("group_id");
                    final String webUrl = intent.getStringExtra("web_url");

                    final PushOpenGroupList groupListPush = new PushOpenGroupList(from, pushId, messageId,
                            String.valueOf(msgType),groupId, webUrl);
                    groupListPush.setPayload(payload);

                    return groupListPush;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    protected static EMConstant.PushFrom parsePushFrom(String from) {
        EMConstant.PushFrom pushFrom;
        switch (from == null ? "" : from) {
            case "um":
                pushFrom = EMConstant.PushFrom.UMeng;
                break;
            case "mi":
                pushFrom = EMConstant.PushFrom.Xiaomi;
                break;
            case "hw":
                pushFrom = EMConstant.PushFrom.Huawei;
                break;
            case "op":
                pushFrom = EMConstant.PushFrom.Oppo;
                break;
            default:
                pushFrom = EMConstant.PushFrom.UMeng;
        }
        return pushFrom;
    }

    public abstract Observable<PushTarget> toObservable();

    public void setPayload(String payload) {
        this.payload = payload;
    }

}
