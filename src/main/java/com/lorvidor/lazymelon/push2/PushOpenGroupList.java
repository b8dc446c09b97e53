/*
 * Push target that opens the group chat room list. fromUri reads query parameters and the JSON in
 * "extra" into fields. openTarget fills a bundle by message type and starts RoomListFragment with
 * the push source, then finishes the calling activity. handleClick logs a side-notice event and a
 * click event, then cancels the notification keyed by the message id. toObservable returns null.
 */
package com.lorvidor.lazymelon.push2;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.lorvidor.lazymelon.MainApplication;
import com.lorvidor.lazymelon.chatgroup.fragment.RoomListFragment;
import com.lorvidor.lazymelon.param.log.PushMsgClick;
import com.lorvidor.lazymelon.param.log.SideNotice;
import com.lorvidor.lazymelon.util.EMConstant;
import com.lorvidor.lazymelon.util.EventLogger;

import io.reactivex.Observable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群组消息列表
 */
public class PushOpenGroupList extends PushTarget{

    private String groupId;
    private String msgType;
    private String webUrl;
    private String messageId;

    /**
     * Throws JSONException when "extra" is not a JSON object or has no integer "msg_type". A value
     * such as "12" given as a string is still read as 12. Absent "group_id" or "web_url" become
     * empty strings through optString.
     */
    public static PushOpenGroupList fromUri(Uri uri) throws JSONException {
        String extra = uri.getQueryParameter("extra");
        JSONObject jsonObject = new JSONObject(extra);
        int msgType = jsonObject.getInt("msg_type");
        String messageId = uri.getQueryParameter("message_id");
        String from = uri.getQueryParameter("push_from");
        String id = uri.getQueryParameter("push_id");
        String groupId =  jsonObject.optString("group_id");
        String webUrl = jsonObject.optString("web_url");
        return new PushOpenGroupList(parsePushFrom(from), id, messageId, String.valueOf(msgType), groupId,webUrl);
    }

    /**
     * msgType arrives as the decimal text of an int, so the parseInt calls in openTarget cannot
     * fail.
     */
    PushOpenGroupList(EMConstant.PushFrom from, String id, String messageId,String msgType, String groupId,String webUrl) {
        super(from, "open_group_list", id);
        this.messageId = messageId;
        this.msgType = msgType;
        this.groupId = groupId;
        this.webUrl = webUrl;
    }

    @Override
    public void openTarget(Activity activity) {
        super.openTarget(activity);
        Bundle bundle = new Bundle();
        // Type 12 passes the group id and type 13 passes the web URL; any other type starts the
        // list with an empty bundle.
        if (Integer.parseInt(msgType) == 12) {
            bundle.putString("group_id", groupId);
        }else if (Integer.parseInt(msgType) == 13){
            bundle.putString("url",webUrl);
        }
        // Zero for both animations removes the transition before finish().
        activity.overridePendingTransition(0, 0);
        RoomListFragment.start(activity, EMConstant.GroupChatSource.push, bundle);
        activity.finish();
    }

    @Override
    public void handleClick() {
        super.handleClick();
        EventLogger.getInstance().logEvent(new SideNotice(EMConstant.SideSource.push));
        EventLogger.getInstance().logEvent(new PushMsgClick(messageId, pushId, from));
        NotificationManager mNotificationManager = (NotificationManager) MainApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        if (mNotificationManager != null) {
            // The notification id is message_id parsed as a long and cut to its low 32 bits, e.g.
            // 4294967297 becomes 1. A null or non-numeric message_id throws NumberFormatException
            // here, uncaught.
            mNotificationManager.cancel((int) Long.parseLong(messageId));
        }
    }

    @Override
    public Observable<PushTarget> toObservable() {
        return null;
    }
}
