/*
 * Turns a chat-group push into a notification. The URL-decoded extra text is what gets displayed,
 * while msg_type, group_id and web_url come from parsing the undecoded extra string as JSON and
 * are put on the intent. The message id keys init, the request code and the duplicate check.
 */
package com.lorvidor.lazymelon.push;

import android.app.PendingIntent;

import java.net.URLDecoder;
import java.util.Map;

import org.json.JSONObject;

public class ChatGroupPushHandler extends PushNotifier {

    @Override
    public String getKeyPrefix() {
        return "msg_";
    }

    public void handleChatGroupPush(Map<String, Map<String, String>> paramMap) {
        try {
            Map<String, String> extra = paramMap.get("extra");
            Map<String, String> custom = paramMap.get("custom");
            String showMessage = null;
            try {
                showMessage = URLDecoder.decode(extra.get("extra"));
            } catch (Exception localException) {
                localException.printStackTrace();
            }
            // This parses the raw value, not showMessage. A missing msg_type makes getInt throw,
            // so nothing is reported; an absent group_id or web_url becomes an empty string.
            JSONObject jsonObject = new JSONObject(extra.get("extra"));
            int msg_type = jsonObject.getInt("msg_type");
            String group_id = jsonObject.optString("group_id");
            String web_url = jsonObject.optString("web_url");
            String messageId = null;
            messageId = extra.get("message_id");
            // The cast keeps only the low 32 bits, so "4294967297" gives 1. Ids that differ by a
            // multiple of 2^32 therefore share one request code and init key.
            int key = (int) Long.parseLong(messageId);
            this.init(extra, custom, key);
            reportReceive("push_message_receive", messageId, 0L, 0L, 0, "");
            if (isAlreadyShown(messageId)) {
                return;
            }
            intent.putExtra("message_id", messageId);
            intent.putExtra("msg_type", msg_type);
            intent.putExtra("group_id", group_id);
            intent.putExtra("web_url", web_url);
            pendingIntent = PendingIntent.getActivity(context, key, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            showNotification(getKeyPrefix(), messageId, "5", "聊吧大厅", null, showMessage, null);
            reportShow("push_chatgroup_show", 0, messageId, 0L, 0L, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
