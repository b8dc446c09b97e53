/*
 * Turns an activity push into a notification whose intent carries the URL-decoded web_url, passing
 * the "extra" and "custom" maps and the parsed push_id to the inherited init. Receipt is reported
 * before the duplicate check, so a repeated push is still counted as received but is neither shown
 * nor reported as shown.
 */
package com.lorvidor.lazymelon.push;

import android.app.PendingIntent;

import java.net.URLDecoder;
import java.util.Map;

public class ActivityPushHandler extends PushNotifier {

    @Override
    public String getKeyPrefix() {
        return "activity_";
    }

    public void handleActivityPush(Map<String, Map<String, String>> paramMap) {
        try {
            Map<String, String> extra = paramMap.get("extra");
            Map<String, String> custom = paramMap.get("custom");
            String showMessage = null;
            // A decoding failure only leaves showMessage null; the notification is still built
            // with that value.
            try {
                showMessage = URLDecoder.decode(extra.get("extra"));
            } catch (Exception localException) {
                localException.printStackTrace();
            }
            String pushId = null;
            pushId = extra.get("push_id");
            // A missing or non-numeric push_id makes parseInt throw, which lands in the outer
            // catch before anything is reported.
            this.init(extra, custom, Integer.parseInt(pushId));
            String webUrl = URLDecoder.decode(extra.get("web_url"));
            reportReceive("push_activity_receive", webUrl, 0L, 0L, 0, "");
            if (isAlreadyShown(notifyId)) {
                return;
            }
            intent.putExtra("web_url", webUrl);
            // The request code is parsed from the inherited notifyId, so it must hold a decimal
            // int. With FLAG_UPDATE_CURRENT, a later push with the same request code reuses the
            // pending intent and replaces its web_url extra.
            pendingIntent = PendingIntent.getActivity(context, Integer.parseInt(notifyId), intent, PendingIntent.FLAG_UPDATE_CURRENT);
            showNotification(getKeyPrefix(), notifyId, "3", "活动", null, showMessage, null);
            reportShow("push_activity_show", 0, webUrl, 0L, 0L, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
