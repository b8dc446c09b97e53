package com.lorvidor.lazymelon.util;

import android.content.Context;
import android.content.Intent;

import com.lorvidor.lazymelon.MainApplication;
import com.lorvidor.lazymelon.commonlib.PrefsStore;

/**
 * The corner mark (the number badge on the launcher icon) that a push or the tips job shows.
 */
public class StatsUtil {

    /**
     * A posted push marks the icon with its count.
     */
    public static void report(int count, EMConstant.LeftCornerMarkShowSource source) {
        showLeftCornerMark(count, source);
    }

    /**
     * Sends the launchers' badge broadcast for the launcher activity, and records the time, which
     * TipsSchedule's interval limit reads.
     */
    public static void showLeftCornerMark(int count, EMConstant.LeftCornerMarkShowSource source) {
        Context context = MainApplication.getInstance();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null && launch.getComponent() != null) {
            Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
            intent.putExtra("badge_count", count);
            intent.putExtra("badge_count_package_name", context.getPackageName());
            intent.putExtra("badge_count_class_name", launch.getComponent().getClassName());
            context.sendBroadcast(intent);
        }
        PrefsStore.putStringInApp("SP_TIPS_LAST_TIME", "s_t_l_t", String.valueOf(System.currentTimeMillis()));
    }

    /**
     * At each app start: the user has opened the app, so the launcher icon's count is cleared.
     */
    public static void reportStats(Context context) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null && launch.getComponent() != null) {
            Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
            intent.putExtra("badge_count", 0);
            intent.putExtra("badge_count_package_name", context.getPackageName());
            intent.putExtra("badge_count_class_name", launch.getComponent().getClassName());
            context.sendBroadcast(intent);
        }
    }
}
