package com.zalretor.libs.glide;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.bumptech.glide.Glide;

/**
 * The app's entry to Glide (what glide-compiler writes from an AppGlideModule): each with() answers
 * the GlideRequests bound to the lifecycle of what it is given. The request managers are made by
 * com.bumptech.glide.GeneratedAppGlideModuleImpl, which Glide looks up by name.
 */
public class GlideApp {

    protected GlideApp() {
    }

    public static Glide get(@NonNull Context context) {
        return Glide.get(context);
    }

    public static GlideRequests with(@NonNull Context context) {
        return (GlideRequests) Glide.with(context);
    }

    public static GlideRequests with(@NonNull Activity activity) {
        return (GlideRequests) Glide.with(activity);
    }

    public static GlideRequests with(@NonNull FragmentActivity activity) {
        return (GlideRequests) Glide.with(activity);
    }

    public static GlideRequests with(@NonNull Fragment fragment) {
        return (GlideRequests) Glide.with(fragment);
    }

    public static GlideRequests with(@NonNull View view) {
        return (GlideRequests) Glide.with(view);
    }
}
