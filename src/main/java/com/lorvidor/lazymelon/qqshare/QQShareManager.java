/*
 * Shares web links and local images to QQ through one Tencent SDK instance held by a lazily
 * created singleton. init must run before any share method, since tencent is set only there and
 * each share method calls tencent.shareToQQ directly. Every share builds a Bundle of SDK keys and
 * attaches a new QQShareListener to report the outcome.
 */
package com.lorvidor.lazymelon.qqshare;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tencent.tauth.Tencent;
import com.zalretor.android.lib.core.base.param.feed.VideoData;

public class QQShareManager {

    /**
     * The holder class loads only on the first getInstance call, so the JVM creates INSTANCE once,
     * lazily, without explicit locking.
     */
    private static class InstanceHolder {
        private static QQShareManager INSTANCE = new QQShareManager();
    }

    public static QQShareManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private Tencent tencent;

    private final String appId = "YOUR_QQ_APP_ID";
    public String packageName = "com.tencent.mobileqq";

    private QQShareManager() {
    }

    /**
     * getApplicationInfo throws NameNotFoundException for an unknown package, which maps to false;
     * GET_UNINSTALLED_PACKAGES also accepts packages uninstalled with their data kept.
     */
    public static final boolean isAppInstalled(Context context, String uri) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getApplicationInfo(uri, PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Exceptions from createInstance are printed, not rethrown, so after a failed init tencent
     * stays null.
     */
    public void init(Context context) {
        try {
            tencent = Tencent.createInstance(appId, context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes videoData to the listener unchanged; if it is null, the listener skips event logging.
     */
    public void shareWebToQQ(Activity activity, String url, String title, String summary, String cover,
                             String source, VideoData videoData) {
        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("summary", summary);
        params.putString("targetUrl", url);
        params.putString("imageUrl", cover);
        params.putString("appName", source);
        params.putInt("cflag", 0);
        tencent.shareToQQ(activity, params, new QQShareListener((Context) activity, videoData));
    }

    /**
     * Builds the same Bundle as shareWebToQQ; the ugc flag decides whether the listener logs UGC
     * or regular share events.
     */
    public void shareWebToQQForUgc(Activity activity, String url, String title, String summary, String cover,
                                   String source, VideoData videoData, boolean ugc) {
        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("summary", summary);
        params.putString("targetUrl", url);
        params.putString("imageUrl", cover);
        params.putString("appName", source);
        params.putInt("cflag", 0);
        tencent.shareToQQ(activity, params,
                new QQShareListener((Context) activity, videoData, ugc));
    }

    /**
     * Uses req_type 5 and puts the file path under imageLocalUrl instead of a remote imageUrl. The
     * listener gets a new, non-null VideoData, so it still logs share events.
     */
    public void shareImageToQQ(Activity activity, String imagePath, String title, String summary, String appUrl, String source) {
        final Bundle params = new Bundle();
        params.putInt("req_type", 5);
        params.putString("title", title);
        params.putString("summary", summary);
        params.putString("targetUrl", appUrl);
        params.putString("appName", source);
        params.putString("imageLocalUrl", imagePath);
        params.putInt("cflag", 0);
        tencent.shareToQQ(activity, params, new QQShareListener(activity, new VideoData()));
    }

    /**
     * Builds the same keys and values as shareWebToQQ, but logs against a default-constructed
     * VideoData instead of one from the caller.
     */
    public void shareLinkToQQ(Activity activity, String webPageUrl, String thumbUrl,
                              String title, String summary, String source) {
        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("summary", summary);
        params.putString("targetUrl", webPageUrl);
        params.putString("imageUrl", thumbUrl);
        params.putString("appName", source);
        params.putInt("cflag", 0);
        tencent.shareToQQ(activity, params, new QQShareListener(activity, new VideoData()));
    }

}
