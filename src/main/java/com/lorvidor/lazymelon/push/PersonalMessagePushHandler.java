/*
 * Turns a personal-message push into a notification, reading msg_type, room_id, show_id and cover
 * from the undecoded extra string parsed as JSON. It uses the same "msg_" prefix and receive event
 * name as the chat-group handler. It then chooses between a cover-image path and the plain
 * notification.
 */
package com.lorvidor.lazymelon.push;

import android.app.PendingIntent;
import android.text.TextUtils;

import com.lorvidor.lazymelon.commonlib.V8Log;

import java.net.URLDecoder;
import java.util.Map;

import org.json.JSONObject;

public class PersonalMessagePushHandler extends PushNotifier {

    @Override
    public String getKeyPrefix() {
        return "msg_";
    }

    public void handlePersonalMessagePush(Map<String, Map<String, String>> paramMap) {
        try {
            Map<String, String> extra = paramMap.get("extra");
            Map<String, String> custom = paramMap.get("custom");
            String showMessage = null;
            try {
                showMessage = URLDecoder.decode(extra.get("extra"));
                V8Log.logDebug("Test", "showMessageNotifaction extraString = " + showMessage);
            } catch (Exception localException) {
                localException.printStackTrace();
            }
            JSONObject jsonObject = new JSONObject(extra.get("extra"));
            int msg_type = jsonObject.getInt("msg_type");
            String room_id = jsonObject.optString("room_id");
            String show_id = jsonObject.optString("show_id");
            String cover = jsonObject.optString("cover");
            String messageId = null;
            messageId = extra.get("message_id");

            // Narrowing to int keeps the low 32 bits, so "2147483648" becomes -2147483648 for both
            // init and the request code.
            int key = (int) Long.parseLong(messageId);
            this.init(extra, custom, key);
            reportReceive("push_message_receive", messageId, 0L, 0L, 0, "");
            if (isAlreadyShown(messageId)) {
                return;
            }
            intent.putExtra("message_id", messageId);
            intent.putExtra("msg_type", msg_type);
            // room_id and show_id are stored under the differently named extras room_key and
            // show_key.
            intent.putExtra("room_key", room_id);
            intent.putExtra("show_key", show_id);
            pendingIntent = PendingIntent.getActivity(context, key, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            // canShowPush is always called first. A cover absent from the JSON comes back as ""
            // from optString, and TextUtils.isEmpty then sends it to the plain notification.
            if (canShowPush(paramMap) && !TextUtils.isEmpty(cover)) {
                loadLogoAndShow(messageId, -1, cover, "1", "个人消息", showMessage);
            } else {
                showNotification(getKeyPrefix(), messageId, "1", "个人消息", null, showMessage, null);
            }
            // Reached after either display branch.
            reportShow("push_message_show", 0, messageId, 0L, 0L, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
