/*
 * Sends images and login requests through the WeChat open SDK and routes the SDK's answer back to
 * the caller's Observer. register must run before any share or auth call, because it creates
 * iwxapi. Every request stores its observer in one shared field, so only the most recent caller
 * receives the response. onResp, the IWXAPIEventHandler callback this module returns from
 * getShareCallback, dismisses ShareManager's loading dialog and emits the BaseResp on the main
 * thread.
 */
package com.zalretor.android.jarvis.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * wechat share module
 **/
public final class WechatModule implements ShareModule, IWXAPIEventHandler {

    private IWXAPI iwxapi;
    private Context context;

    /**
     * Raw-typed and overwritten by each request; it is not cleared after a response, so later
     * responses also go to it.
     */
    private Observer observer;

    WechatModule(@NonNull Context context) {
        this.context = context;

    }

    @Override
    public void register() {
        // init wechat
        // 替换自己的 appId
        iwxapi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", true);
        iwxapi.registerApp("YOUR_WECHAT_APP_ID");
    }

    @Override
    public <T> void onShareImg(@NonNull Observer<T> onObserver, @NonNull Bitmap bitmap) {
        // Replaces any observer still waiting from an earlier request.
        this.observer = onObserver;
        // wx share properties
        WXImageObject media = new WXImageObject(bitmap);

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = media;

        // The thumbnail is 150x150 regardless of the source's aspect ratio; the original is
        // recycled right after, so callers must not draw it again.
        Bitmap thumb = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
        bitmap.recycle();
        msg.thumbData = ShareUtil.bmpToByteArray(thumb, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction id is the type plus the current millis, e.g. "img" at 1000 gives
        // "img1000".
        req.transaction = buildTransaction("img");
        req.message = msg;
        // Scene 0 maps to WXSceneSession, a chat.
        req.scene = sendToWhere(0);

        iwxapi.sendReq(req);
    }

    @Override
    public <T> void onShareImg2Moment(@NonNull Observer<T> onObserver, @NonNull Bitmap bitmap) {
        this.observer = onObserver;
        // wx share properties
        WXImageObject media = new WXImageObject(bitmap);

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = media;

        Bitmap thumb = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
        bitmap.recycle();
        msg.thumbData = ShareUtil.bmpToByteArray(thumb, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("img");
        req.message = msg;
        // Scene 1 maps to WXSceneTimeline; otherwise this method matches onShareImg.
        req.scene = sendToWhere(1);

        iwxapi.sendReq(req);
    }

    @Override
    public <T> void onShareImg2Gallery(@NonNull Observer<T> observer, @NonNull Bitmap bitmap) {

    }

    private String buildTransaction(final String type) {
        // A null type yields just the millis.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    @Override
    public void onAuth(@NonNull Observer observer) {
        this.observer = observer;
        onWeChatAuth();
    }

    @Override
    public IWXAPI getShareSdkClient() {
        return iwxapi;
    }

    private void onWeChatAuth() {
        // 微信授权
        SendAuth.Req req = new SendAuth.Req();
        // Requests the user-info scope; state is a fixed string sent along with the request.
        req.scope = "snsapi_userinfo";
        req.state = "iam_jarvis";
        iwxapi.sendReq(req);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        // The dialog is dismissed even when no observer is waiting.
        ShareManager.get().dismissLoading();
        if (observer == null) return;
        // The observer receives onNext with the response and then onComplete, both on the main
        // thread.
        Observable.just(baseResp).observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * 1 maps to Timeline and 2 to Favorite; any other value, e.g. 0 or 5, falls to Session.
     */
    private int sendToWhere(int where) {
        int scene;
        switch (where) {
            case 1:
                scene = SendMessageToWX.Req.WXSceneTimeline;
                break;
            case 2:
                scene = SendMessageToWX.Req.WXSceneFavorite;
                break;
            default:
                scene = SendMessageToWX.Req.WXSceneSession;
                break;
        }
        return scene;
    }

    @Override
    public IWXAPIEventHandler getShareCallback() {
        // Handing out this module makes onReq and onResp the SDK's event callbacks.
        return this;
    }
}
