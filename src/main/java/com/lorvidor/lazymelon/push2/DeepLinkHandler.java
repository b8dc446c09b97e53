/*
 * Turns a view intent whose URI has scheme "lazyrp" and path "/ad_detail" into an ARouter trip to
 * "/act/main", picking its payload from the "module" query parameter. handleDeepLink filters the
 * intent, routeAdDetail builds and sends the postcard, and ownPageUrl limits which page URLs are
 * passed along. The return value is true only when a navigation was actually started.
 */
package com.lorvidor.lazymelon.push2;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.lorvidor.lazymelon.activity.CampaignActivity;
import com.lorvidor.lazymelon.util.EMConstant;

import java.util.regex.Pattern;

public class DeepLinkHandler {

    /** The app's own web pages: http or https on app.example or one of its subdomains. */
    private static final Pattern OWN_PAGE = Pattern.compile("https?://([\\w-]+\\.)*app\\.example([/?#].*)?");

    /**
     * Returns false for a null intent, a missing URI, any other scheme or any other path; the
     * scheme and path checks are exact, case-sensitive string matches.
     */
    public static boolean handleDeepLink(Intent intent, Activity activity) {
        if (intent == null) {
            return false;
        }

        Uri uri = intent.getData();
        if (uri == null || ! "lazyrp".equals(uri.getScheme())) {
            return false;
        }

        if ("/ad_detail".equals(uri.getPath())) {
            return routeAdDetail(activity, uri);
        }

        return false;
    }

    /**
     * The "chat" branch navigates even when ownPageUrl rejects h5Url, leaving a null "url" in the
     * bundle. The "h5" branch stops and returns false instead. Any other or missing module returns
     * false without navigating.
     */
    private static boolean routeAdDetail(Activity activity, Uri uri) {
        Postcard postcard = ARouter.getInstance().build("/act/main");
        String module = uri.getQueryParameter("module");
        if ("chat".equals(module)) {
            postcard.withString("moduleName", "chat");
            Bundle bundle = new Bundle();
            bundle.putString("url", ownPageUrl(uri.getQueryParameter("h5Url")));
            bundle.putSerializable("source", EMConstant.GroupChatSource.flash);
            postcard.withParcelable("goto", bundle);
        } else if ("h5".equals(module)) {
            String url = ownPageUrl(uri.getQueryParameter("h5Url"));
            if (url == null) {
                return false;
            }
            Intent h5Intent = new Intent(activity, CampaignActivity.class);
            h5Intent.putExtra("url", url);
            h5Intent.putExtra("from", EMConstant.LoginPageSource.Splash);
            postcard.withParcelable("goto", h5Intent);
        } else {
            return false;
        }

        postcard.navigation();
        return true;
    }

    /** The url if it is one of the app's own pages, else null: a link opens no outside page. */
    static String ownPageUrl(String url) {
        return url != null && OWN_PAGE.matcher(url).matches() ? url : null;
    }

}
