/*
 * Turns a category push into a notification whose intent carries category_id. The parsed category
 * number is reused as the init key, the PendingIntent request code and the value passed to
 * reportShow, while the raw string serves as the notification id.
 */
package com.lorvidor.lazymelon.push;

import android.app.PendingIntent;

import java.net.URLDecoder;
import java.util.Map;

public class CategoryPushHandler extends PushNotifier {

    @Override
    public String getKeyPrefix() {
        return "cata_";
    }

    public void handleCategoryPush(Map<String, Map<String, String>> paramMap) {
        try {
            Map<String, String> extra = paramMap.get("extra");
            Map<String, String> custom = paramMap.get("custom");
            String showMessage = null;
            try {
                showMessage = URLDecoder.decode(extra.get("extra"));
            } catch (Exception localException) {
                localException.printStackTrace();
            }
            String categoryId = extra.get("category_id");
            // Example: "12" gives 12 for all three uses; "abc" throws, and the outer catch ends
            // the handler with nothing reported.
            int value = Integer.parseInt(categoryId);
            init(extra, custom, value);
            // Reported even for pushes that the duplicate check below rejects.
            reportReceive("push_category_receive", categoryId, 0L, 0L, 0, "");
            if (isAlreadyShown(notifyId)) {
                return;
            }
            intent.putExtra("category_id", categoryId);
            pendingIntent = PendingIntent.getActivity(context, value, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            showNotification(getKeyPrefix(), categoryId, "1", "热门吧", null, showMessage, null);
            reportShow("push_category_show", value, "", 0L, 0L, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
