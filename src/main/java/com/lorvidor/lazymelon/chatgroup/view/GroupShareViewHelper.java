package com.lorvidor.lazymelon.chatgroup.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.lorvidor.lazymelon.log.LogReporter;
import com.lorvidor.lazymelon.uikit.dialog.DialogFragment;
import com.lorvidor.lazymelon.uikit.dialog.OnDismissListener;
import com.lorvidor.lazymelon.uikit.dialog.SimpleDialog;
import com.lorvidor.lazymelon.uikit.dialog.ViewConverter;
import com.lorvidor.lazymelon.uikit.dialog.ViewHolder;
import com.lorvidor.lazymelon.uikit.widget.toast.Toaster;
import com.zalretor.android.jarvis.R;
import com.zalretor.libs.glide.ImageLoader2;
import com.zalretor.login.wechat.WXShareManager;

import java.util.Map;

/**
 * Shares a group (or one of its voice messages) to WeChat and reports successEvent with params
 * when WeChat says the share went through; also shows a share card in a bottom dialog.
 */
public class GroupShareViewHelper {

    private static final GroupShareViewHelper INSTANCE = new GroupShareViewHelper();

    public static GroupShareViewHelper getInstance() {
        return INSTANCE;
    }

    public void shareText(Context context, WXShareManager.ShareType type, String title, String desc,
            String url, String successEvent, Map<String, Object> params) {
        if (!checkWeChat(context)) {
            return;
        }
        WXShareManager.getInstance().shareText(url, title, desc, type, callback(successEvent, params));
    }

    /**
     * The page's icon becomes the thumbnail; without one, or if it fails to load, the app icon is
     * used.
     */
    public void shareWebPage(Context context, final WXShareManager.ShareType type, final String title,
            final String desc, final String url, String iconUrl, String successEvent,
            Map<String, Object> params) {
        if (!checkWeChat(context)) {
            return;
        }
        final WXShareManager.ShareResultCallback callback = callback(successEvent, params);
        if (TextUtils.isEmpty(iconUrl)) {
            WXShareManager.getInstance().shareWebpage(url, title, desc, type, callback);
            return;
        }
        ImageLoader2.with(context.getApplicationContext()).asBitmap().load(iconUrl)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                        WXShareManager.getInstance().shareWebpageWithBitmap(url, title, desc, bitmap, type, callback);
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        WXShareManager.getInstance().shareWebpage(url, title, desc, type, callback);
                    }
                });
    }

    /**
     * Shows content at the bottom of the screen; a tap on its share buttons goes to listener and
     * closes the dialog.
     */
    public void showContentShareDialog(FragmentManager fragmentManager, final View content,
            final View.OnClickListener listener, OnDismissListener dismissListener) {
        SimpleDialog.newInstance().setLayoutRes(R.layout.dialog_group_share_content)
                .setViewConverter(new ViewConverter() {
                    @Override
                    protected void convertView(ViewHolder holder, final DialogFragment dialog) {
                        if (content.getParent() != null) {
                            ((ViewGroup) content.getParent()).removeView(content);
                        }
                        ((ViewGroup) holder.findView(R.id.fl_share_content)).addView(content);
                        View.OnClickListener share = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                listener.onClick(v);
                                dialog.dismissAllowingStateLoss();
                            }
                        };
                        content.findViewById(R.id.ll_share_friend).setOnClickListener(share);
                        content.findViewById(R.id.ll_share_wechat).setOnClickListener(share);
                    }
                })
                .setShowBottom(true)
                .setDismissListener(dismissListener)
                .showDialog(fragmentManager);
    }

    private boolean checkWeChat(Context context) {
        if (!WXShareManager.getInstance().isWXAppInstalled()) {
            Toaster.show(context, "请安装微信");
            return false;
        }
        return true;
    }

    private WXShareManager.ShareResultCallback callback(final String successEvent,
            final Map<String, Object> params) {
        return new WXShareManager.ShareResultCallback() {
            @Override
            public void onShareResult(boolean success) {
                if (success) {
                    LogReporter.getInstance().reportEvent(successEvent, "", params);
                }
            }
        };
    }
}
