package com.lorvidor.lazymelon.util;

import android.content.Context;
import android.content.Intent;

import com.lorvidor.lazymelon.UGCHostActivity;
import com.zalretor.android.lib.core.base.param.feed.VideoData;

/**
 * Opens the video publishing screen from the publish pop-up, in the category of the video being
 * watched (UGCHostActivity's default category without one).
 */
public class UgcEntryHelper {

    private static final UgcEntryHelper INSTANCE = new UgcEntryHelper();

    public static UgcEntryHelper getInstance() {
        return INSTANCE;
    }

    public void start(Context context, VideoData videoData) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, UGCHostActivity.class);
        if (videoData != null) {
            intent.putExtra("category_id", videoData.getCategoryId());
            intent.putExtra("category", videoData.getCategory());
        }
        intent.putExtra("source", "popup");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
