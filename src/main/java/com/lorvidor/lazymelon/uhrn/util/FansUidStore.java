/*
 * Stores the given uid under the key last_fans_uid in the private preferences file
 * MYFANS_LAST_UID, writing synchronously through commit.
 */
package com.lorvidor.lazymelon.uhrn.util;

import android.content.Context;
import android.content.SharedPreferences;

public class FansUidStore {

    public static void saveLastFansUid(Context context, long uid) {
        SharedPreferences preferences = context.getSharedPreferences("MYFANS_LAST_UID", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("last_fans_uid", uid);
        editor.commit();
    }

}
