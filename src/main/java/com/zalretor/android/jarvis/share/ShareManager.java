/*
 * Process-wide registry that maps string keys to ShareModule implementations, forwards each share
 * or auth call to the module for a key, and owns one loading dialog. Callers use get(), then
 * attach(context) to build the modules, then registerAll() so each can initialise (WechatModule
 * creates its API client there), and only then the share methods with SHARE_MODULE_WECHAT or
 * SHARE_MODULE_GALLERY. A key that attach did not put yields null from the map, which is handed to
 * Objects.requireNonNull. WechatModule.onResp calls dismissLoading, so the dialog stays up until
 * the SDK answers.
 */
package com.zalretor.android.jarvis.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;

import com.zalretor.android.jarvis.utils.Objects;
import com.zalretor.android.lib.jarvis.compat.Singleton;

import io.reactivex.Observer;

import java.util.HashMap;
import java.util.Map;

/**
 * 管理分享
 **/
public final class ShareManager {

    public static final String SHARE_MODULE_WECHAT = "WECHAT";
    public static final String SHARE_MODULE_GALLERY = "GALLERY";
    /**
     * Filled only by attach; it holds two entries.
     */
    private final Map<String, ShareModule> modules = new HashMap<>(3);
    private ShareLoading loading;

    private ShareManager() {
    }

    /**
     * Factory handed to the project's Singleton helper; the constructor is private so get() is the
     * only way in.
     */
    private static final Singleton<ShareManager> singleton = new Singleton<ShareManager>() {
        @Override
        protected ShareManager create() {
            return new ShareManager();
        }
    };

    public static ShareManager get() {
        return singleton.get();
    }

    public ShareManager attach(@NonNull Context context) {
        // Modules keep the application context rather than an Activity, so they can outlive any
        // screen.
        context = context.getApplicationContext();

        // wechat module
        modules.put(SHARE_MODULE_WECHAT, new WechatModule(context));
        // share photo to gallery
        modules.put(SHARE_MODULE_GALLERY, new GalleryModule(context));

        // Calling attach again replaces both modules with fresh instances, which then need
        // registerAll again.
        return this;
    }

    /**
     * Before attach the map is empty and this does nothing.
     */
    public ShareManager registerAll() {
        for (ShareModule module : modules.values())
            module.register();
        return this;
    }

    /**
     * Despite the prefix, this and the next two methods work for any key whose module implements
     * them.
     */
    public void wxOnAuth(String module, Observer onObserver) {
        Objects.requireNonNull(modules.get(module)).onAuth(onObserver);
    }

    public void wxShareImg(String module, Observer onObserver, Bitmap bitmap) {
        Objects.requireNonNull(modules.get(module)).onShareImg(onObserver, bitmap);
    }

    public void wxShareImg2Moment(String module, Observer onObserver, Bitmap bitmap) {
        Objects.requireNonNull(modules.get(module)).onShareImg2Moment(onObserver, bitmap);
    }

    public void shareImg2Gallery(String module, Observer o, Bitmap bitmap) {
        Objects.requireNonNull(modules.get(module)).onShareImg2Gallery(o, bitmap);
    }

    public <T> T getShareSdkClient(String module) {
        return Objects.requireNonNull(modules.get(module)).getShareSdkClient();
    }

    public <Q> Q getShareCallback(String module) {
        return Objects.requireNonNull(modules.get(module)).getShareCallback();
    }

    public void showLoading(FragmentManager fragmentManager) {
        // Dismissing the previous dialog first means only one is tracked in loading at a time.
        dismissLoading();
        loading = new ShareLoading();
        loading.show(fragmentManager, "fgm_loading");
    }

    public void dismissLoading() {
        if (loading != null)
            loading.dismissAllowingStateLoss();
    }
}
