/*
 * Turns a deep-link string into an Intent restricted to this app's package and starts it, and
 * checks URLs against a list of allowed schemes. Strings beginning with "http" become a custom
 * action carrying the URL as an extra; anything else becomes an ACTION_VIEW with the parsed URI.
 */
package com.zalretor.live.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.lorvidor.lazymelon.commonlib.V8Log;

import java.util.ArrayList;
import java.util.List;

public class LiveIntentUtil {
    private static final List<String> schemes = new ArrayList<String>();

    static {
        schemes.add("uhuh");
    }

    public static Intent buildIntent(Activity context, String deepURL) {
        Intent intent = new Intent();
        if (!TextUtils.isEmpty(deepURL)) {
            // The prefix test also matches "https" and any other string starting with "http".
            if (deepURL.startsWith("http")) {
                intent.setAction("com.live.anthor.apply");
                intent.putExtra("apply_url", deepURL);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setPackage(context.getPackageName());
            } else {
                Uri uri = Uri.parse(deepURL);
                intent.setAction(Intent.ACTION_VIEW);
                intent.setPackage(context.getPackageName());
                intent.setData(Uri.parse(deepURL));
            }
        }
        return intent;
    }

    public static boolean startIntentSafely(Activity activity,
                                            String deepURL) {
        // Returns false without starting anything for empty input, when the intent has neither an
        // action nor a component, or when startActivity throws; the exception is only logged.
        if (TextUtils.isEmpty(deepURL)) {
            return false;
        }

        final Intent intent = buildIntent(activity, deepURL);

        if (isIntentResolvable(intent)) {
            try {
                activity.startActivity(intent);
                return true;
            } catch (Exception e) {
                V8Log.logError("LiveIntentUtil", e.getMessage());
            }
        }

        return false;
    }

    public static boolean isAllowedUrl(Context context, @Nullable String url) {
        return !TextUtils.isEmpty(url) && isAllowedUri(context, Uri.parse(url));
    }

    public static boolean isAllowedUri(Context context, @Nullable Uri uri) {
        boolean match = false;
        if (null != uri) {
            String scheme = uri.getScheme();
            // Exact, case-sensitive match of the scheme against the list, which holds one entry. A
            // URI without a scheme gives null and is not matched.
            match = schemes.contains(scheme);
        }
        return match;
    }

    public static boolean isIntentResolvable(@Nullable Intent intent) {
        return null != intent
               && (!TextUtils.isEmpty(intent.getAction()) || null != intent.getComponent());
    }

}
