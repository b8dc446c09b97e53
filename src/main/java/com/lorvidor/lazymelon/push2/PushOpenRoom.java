/*
 * Push target that opens either a live room or the user message page. fromUri parses query
 * parameters and the "extra" JSON. For message type 11, openTarget builds a "live" payload with
 * room, show and push ids; every other type gets a "msg" payload carrying the type. The route is
 * then handed to UiThreadPool, which posts to the main looper while holding MainApplication.lock.
 * navigateToMain goes to "/act/main" and finishes the activity. handleClick logs and cancels the
 * notification the same way as PushOpenGroupList.
 */
package com.lorvidor.lazymelon.push2;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.android.arouter.launcher.ARouter;
import com.lorvidor.lazymelon.MainApplication;
import com.lorvidor.lazymelon.commonlib.UiThreadPool;
import com.lorvidor.lazymelon.jsbridge.base.UserMsgActivity;
import com.lorvidor.lazymelon.param.log.PushMsgClick;
import com.lorvidor.lazymelon.param.log.SideNotice;
import com.lorvidor.lazymelon.util.EMConstant;
import com.lorvidor.lazymelon.util.EventLogger;

import io.reactivex.Observable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息列表页面
 */
public class PushOpenRoom extends PushTarget {


    /**
     * Throws JSONException when "extra" is not JSON or lacks an integer "msg_type". Missing
     * "room_id" or "show_id" become empty strings.
     */
    public static PushOpenRoom fromUri(Uri uri) throws JSONException {
        String extra = uri.getQueryParameter("extra");
        JSONObject jsonObject = new JSONObject(extra);
        int msgType = jsonObject.getInt("msg_type");
        String messageId = uri.getQueryParameter("message_id");
        String from = uri.getQueryParameter("push_from");
        String id = uri.getQueryParameter("push_id");
        String roomId = jsonObject.optString("room_id");
        String showId = jsonObject.optString("show_id");
        return new PushOpenRoom(parsePushFrom(from), id, messageId, String.valueOf(msgType), roomId, showId);
    }

    private String msgType;
    private String roomKey;
    private String showId;
    private String messageId;

    /**
     * roomKey holds the push's "room_id" value and is sent on as "room_key".
     */
    PushOpenRoom(EMConstant.PushFrom from, String id, String messageId,String msgType, String roomKey, String showId) {
        super(from, "open_msg", id);
        this.messageId = messageId;
        this.msgType = msgType;
        this.roomKey = roomKey;
        this.showId = showId;
    }

    @Override
    public void openTarget(Activity activity) {
        super.openTarget(activity);
        Bundle bundle = new Bundle();
        String module;
        if (Integer.parseInt(msgType) == 11) {
            module = "live";
            bundle.putString("room_key", roomKey);
            bundle.putString("show_key", showId);
            bundle.putString("push_id", pushId);
            bundle.putBoolean("source_key_share", false);
        } else {
            module = "msg";
            bundle.putInt("msg_type", Integer.parseInt(msgType));
            bundle.putString(UserMsgActivity.pageSourceKey, "source_myMessage");
        }
        // The lambda needs an effectively final copy because module is assigned in two branches.
        final String finalModule = module;
        // openTarget returns before navigation happens. The route runs later, first on a pool
        // thread, then on the main thread.
        UiThreadPool.getInstance().execute(() -> postToMain(activity, finalModule, bundle));
    }

    private static void postToMain(Activity activity, String module, Bundle bundle) {
        // The lock is held only while posting; the posted navigation itself runs on the main
        // thread after the lock is released.
        synchronized (MainApplication.lock) {
            new Handler(Looper.getMainLooper()).post(() -> PushOpenRoom.navigateToMain(activity, module, bundle));
        }
    }

    private static void navigateToMain(Activity activity, String module, Bundle bundle) {
        activity.overridePendingTransition(0, 0);
        ARouter.getInstance().build("/act/main")
                .withString("moduleName", module)
                .withParcelable("goto", bundle)
                .navigation();
        activity.finish();
    }


    @Override
    public void handleClick() {
        super.handleClick();
        EventLogger.getInstance().logEvent(new SideNotice(EMConstant.SideSource.push));
        EventLogger.getInstance().logEvent(new PushMsgClick(messageId, pushId, from));
        NotificationManager mNotificationManager = (NotificationManager) MainApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        if (mNotificationManager != null) {
            // A null or non-numeric message_id throws NumberFormatException, uncaught. Larger ids
            // keep only their low 32 bits.
            mNotificationManager.cancel((int) Long.parseLong(messageId));
        }
    }

    @Override
    public Observable<PushTarget> toObservable() {
        return null;
    }
}
