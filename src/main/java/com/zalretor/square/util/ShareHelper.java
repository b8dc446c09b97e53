/*
 * Shares a feed item to WeChat through a single shared instance. share opens a share popup and
 * logs a share event; picking a target logs a click event carrying the chosen style, closes the
 * popup and calls doShare. doShare fetches share info on an IO thread, handles the reply on the
 * main thread, and builds a web page share from the returned base URL, title and subtitle. For
 * items of type 3 the video logo is loaded first and sent with the page, falling back to a plain
 * page share if loading fails.
 */
package com.zalretor.square.util;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.widget.PopupWindow;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.lorvidor.lazymelon.commonlib.AppContextHolder;
import com.lorvidor.lazymelon.libs.feed.pojo.GetShareInfoReq;
import com.lorvidor.lazymelon.libs.feed.pojo.GetShareInfoRsp;
import com.lorvidor.lazymelon.log.EventDispatcher;
import com.lorvidor.lazymelon.log.SquareShareClickEvent;
import com.lorvidor.lazymelon.log.SquareShareEvent;
import com.lorvidor.lazymelon.uikit.widget.toast.Toaster;
import com.zalretor.android.foundation.speedy.Speedy;
import com.zalretor.android.foundation.speedy.okhttp.RealRsp;
import com.zalretor.android.lib.AppManger;
import com.zalretor.libs.glide.ImageLoader2;
import com.zalretor.login.wechat.WXShareManager;
import com.zalretor.share.WxSharePopup;
import com.zalretor.square.network.api.SquareApi;
import com.zalretor.square.network.entity.ListBean;

public class ShareHelper {
    /**
     * Created eagerly, so every caller shares the same popup field and its one-popup-at-a-time
     * check.
     */
    private static ShareHelper instance = new ShareHelper();
    private WxSharePopup shareDialog;

    public static ShareHelper getInstance() {
        return instance;
    }

    private ShareHelper(){}


    public void share(final ListBean bean, final String from, final Activity activity) {
        // While a popup is open the field is non-null and repeat calls return at once; the dismiss
        // listener below resets it to null.
        if (shareDialog != null) {
            return;
        }
        EventDispatcher.getInstance().send(new SquareShareEvent(ShareJsonBuilder.buildShareParams(bean, from)));
        shareDialog = WxSharePopup.create(activity).setOnShareListener(new WxSharePopup.OnShareListener() {
            @Override
            public void onShare(WXShareManager.ShareType shareType) {
                doShare(bean, shareType, activity);
                EventDispatcher.getInstance().send(new SquareShareClickEvent(ShareJsonBuilder.buildShareParams(bean, from, shareType)));
                shareDialog.dismiss();
            }
        }).setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                shareDialog = null;
            }
        }).build();
        shareDialog.show();
    }

    private void doShare(final ListBean bean, final WXShareManager.ShareType shareType, Activity activity) {
        if (!WXShareManager.getInstance().isWXAppInstalled()) {
            // Shows "Please install WeChat" and stops before any network request.
            Toaster.show(AppContextHolder.getAppContext(), "请安装微信");
            return;
        }
        GetShareInfoReq req = new GetShareInfoReq(2);
        // Any exception thrown in map, including a failed cast of the response data, reaches
        // showShareError rather than shareWithInfo.
        Speedy.get().appendObservalApi(SquareApi.class).getShareInfo(new Gson().toJson(req))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .map((RealRsp it) -> { return extractShareInfo(it); })
                .subscribe((GetShareInfoRsp rsp)->shareWithInfo(activity, bean, shareType, rsp),
                     (Throwable th)->showShareError(th));
    }

    private static GetShareInfoRsp extractShareInfo(RealRsp rsp) throws Exception{
        return (GetShareInfoRsp)rsp.data;
    }

    private void shareWithInfo(Activity activity, ListBean bean, WXShareManager.ShareType shareType, GetShareInfoRsp rsp) throws Exception{
        shareWithImage(activity, bean, rsp, shareType, new WXShareManager.ShareResultCallback() {
            @Override
            public void onShareResult(boolean result) {

            }
        });
    }

    private static void showShareError(Throwable th) throws Exception{
        // Shows "Sharing failed, please try again" using the application context, so no activity
        // is needed.
        Toaster.show(AppManger.getInstance().getApp(),"分享失败，请重试");
    }


    private void shareWithImage(Activity activity, ListBean bean, GetShareInfoRsp rsp,
        final WXShareManager.ShareType shareType, final WXShareManager.ShareResultCallback callback) {
        final WXShareManager shareManager = WXShareManager.getInstance();

        // Only type 3 loads an image first; every other type goes straight to a plain web page
        // share.
        if(bean.getType() == 3){
            ImageLoader2.with(activity).load(bean.getContent().getVideo().getLogo())
                    .into(new SimpleTarget() {
                        @Override
                        public void onResourceReady(Object resource, Transition transition) {
                            shareBitmap((Drawable)resource, transition);
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            shareManager.shareWebpage(buildShareUrl(rsp.getBase_url(), bean.getId()),
                                    rsp.getTitle(),
                                    rsp.getSub_title(), shareType, callback);
                        }

                        public void shareBitmap(Drawable resource, final Transition<? super Drawable> transition){
                            // The loaded drawable's bitmap is passed with the same URL, title and
                            // subtitle used by the plain share.
                            shareManager.shareWebpageWithBitmap(buildShareUrl(rsp.getBase_url(),
                                    bean.getId()),
                                    rsp.getTitle(),
                                    rsp.getSub_title(),
                                    ((BitmapDrawable)resource).getBitmap(),
                                    shareType, callback);
                        }
                    });
        }else{
            shareManager.shareWebpage(buildShareUrl(rsp.getBase_url(), bean.getId()), rsp.getTitle(),
                    rsp.getSub_title(), shareType, callback);
        }
    }


    private String buildShareUrl(String url, long id) {
        // Example: a base of "/post" and an id of 42 give "/post?id=42".
        return url + "?id=" + id;
    }
}
