package com.zalretor.android.jarvis.image;

import android.content.res.Resources;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestOptions;
import com.zalretor.android.jarvis.R;
import com.zalretor.android.jarvis.base.GlideApp;
import com.zalretor.android.lib.jarvis.api.UserBean;

/**
 * Loads the game's round avatars and converts dp sizes.
 */
public final class GlideUtils {
    private GlideUtils() {
    }

    public static void loadAvatar(ImageView view, String url) {
        GlideApp.with(view.getContext())
                .load(url)
                .placeholder(R.drawable.img_avatar_bg)
                .apply(RequestOptions.circleCropTransform())
                .into(view);
    }

    public static void loadAvatar(ImageView view, UserBean user) {
        loadAvatar(view, user == null ? null : user.getAvatar());
    }

    public static int dip2Px(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
