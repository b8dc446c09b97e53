/*
 * Sends share requests to WeChat through a single IWXAPI and relays the outcome to one pending
 * callback. init must run first to create and register the API. Each share method stores its
 * callback, wraps a media object in a WXMediaMessage with title and description, builds a request
 * with a time-stamped transaction and the mapped scene, and returns what sendReq returns.
 * performShareResult fires the stored callback once and clears it. Callers fill the static
 * shareType, videoData and currentLog so the static audio and video callbacks can log the outcome,
 * after which reportShareResult clears them.
 */
package com.zalretor.login.wechat;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.lorvidor.lazymelon.log.EventDispatcher;
import com.lorvidor.lazymelon.log.LogParams;
import com.lorvidor.lazymelon.log.VideoLogEvent;
import com.lorvidor.lazymelon.util.PackageChecker;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXMusicObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zalretor.android.jarvis.R;
import com.zalretor.android.lib.AppManger;
import com.zalretor.android.lib.core.base.param.feed.VideoData;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * 微信分享工具
 */
public final class WXShareManager {

    private static final String TAG = "WXShareManager";

    /**
     * Prefixes for transaction ids; buildTransaction appends the current time in milliseconds.
     */
    private final String textType = "text";
    private final String imageType = "image";
    private final String webpageType = "webpage";
    private final String musicType = "music";
    private final String videoType = "video";
    private final String fileType = "file";
    /**
     * Thumbnail edge in pixels; shareWebpageScaled keeps only the width at this value.
     */
    private final int thumbSize = 150;
    /**
     * Null until init runs; isWXAppInstalled and the share methods dereference it, while
     * handleIntent skips the call when it is null.
     */
    private IWXAPI wxApi;
    /**
     * Only one callback is pending at a time: every share call overwrites it, even a call that
     * returns false, and performShareResult consumes it.
     */
    private ShareResultCallback callback;

    /**
     * Shared state for the static callbacks below; callers set these before sharing, and
     * reportShareResult clears all three after a report.
     */
    public static ShareType shareType;
    public static VideoData videoData;
    public static LogParams currentLog;
    /**
     * Reports only when videoData is set, using source "wechat" for a friend share and "moments"
     * otherwise.
     */
    public static ShareResultCallback audioShareCallback = new ShareResultCallback() {
        @Override
        public void onShareResult(boolean result) {
            //音频分享结果上报
            if (videoData != null) {
                reportShareResult(
                        result ? "share_audio_success" : "share_audio_fail",
                        shareType == ShareType.SCENESESSION ? "wechat" : "moments",
                        "语音分享" + (result ? "成功" : "失败")
                );
            }
        }
    };
    /**
     * Unlike the audio callback, this one reads currentLog and videoData before any null check, so
     * both must be set when it fires; source is "WeChat" for SCENESESSION and "WXCircle" for any
     * other value.
     */
    public static ShareResultCallback videoShareCallback = new ShareResultCallback() {
        @Override
        public void onShareResult(boolean result) {
            //视频分享结果上报
            currentLog.setExtra(videoData.getExtra());
            reportShareResult(
                    result ? "share_succ" : "share_fail",
                    shareType == ShareType.SCENESESSION ? "WeChat" : "WXCircle",
                    "视频分享" + (result ? "成功" : "失败")
            );
        }
    };

    /**
     * 分享的类型（好友、朋友圈、收藏、二维码分享）
     */
    public enum ShareType {
        SCENESESSION,//好友
        SCENETIMELINE,//朋友圈
        /**
         * FAVOURITE and QR have no mapping in toWxScene, so sharing with either throws
         * IllegalArgumentException.
         */
        FAVOURITE,//收藏
        QR
    }

    private WXShareManager() {
    }

    /**
     * Holder idiom: the JVM creates the instance once, when it first initializes Holder on the
     * first getInstance call.
     */
    public static class Holder {
        private static WXShareManager instance = new WXShareManager();
    }

    public static WXShareManager getInstance() {
        return WXShareManager.Holder.instance;
    }

    public void init(Context context) {
        // The app id comes from getM() and is used both to create the API and to register it.
        wxApi = WXAPIFactory.createWXAPI(context, AppManger.getInstance().getM().getWxId());
        wxApi.registerApp(AppManger.getInstance().getM().getWxId());
    }

    public boolean isWXAppInstalled() {
        return wxApi.isWXAppInstalled();
    }

    public boolean shareText(@NonNull String content, @NonNull String title, @NonNull String desc,
                             @NonNull ShareType shareType, @Nullable ShareResultCallback callback) {
        this.callback = callback;

        WXTextObject textObject = new WXTextObject(content);
        WXMediaMessage mediaMessage = buildMessage(textObject, title, desc);

        BaseReq baseReq = buildRequest(mediaMessage, buildTransaction(textType), toWxScene(shareType));

        // true only means the request was accepted for sending; the share outcome is delivered
        // separately through performShareResult.
        return wxApi.sendReq(baseReq);
    }

    public boolean shareImage(@NonNull Bitmap bitmap,
                              @NonNull String title, @NonNull String desc,
                              @NonNull ShareType shareType, @Nullable ShareResultCallback callback) {
        this.callback = callback;

        WXImageObject imageObject = new WXImageObject(bitmap);
        WXMediaMessage mediaMessage = buildMessage(imageObject, title, desc);

        // This check comes after WXImageObject is built, so a null or recycled bitmap returns
        // false with the callback already stored and nothing sent.
        if (bitmap != null && !bitmap.isRecycled()) {
            // Scaled to 150x150 regardless of aspect ratio, then compressed to JPEG bytes and
            // recycled; the caller's bitmap itself is left alone.
            Bitmap thumbBitmap = Bitmap.createScaledBitmap(bitmap, thumbSize, thumbSize, true);
            mediaMessage.thumbData = bitmapToBytes(thumbBitmap, true);
        } else {
            return false;
        }

        BaseReq baseReq = buildRequest(mediaMessage, buildTransaction(imageType), toWxScene(shareType));

        return wxApi.sendReq(baseReq);
    }

    public boolean shareMusic(@NonNull Bitmap bitmap, @NonNull String musicUrl, @NonNull String musicDataUrl,
                              @NonNull String title, @NonNull String desc,
                              @NonNull ShareType shareType, @Nullable ShareResultCallback callback) {
        this.callback = callback;

        WXMusicObject musicObject = new WXMusicObject();
        musicObject.musicUrl = musicUrl;
        musicObject.musicDataUrl = musicDataUrl;
        WXMediaMessage mediaMessage = buildMessage(musicObject, title, desc);

        // The thumbnail is optional: without a usable bitmap the message is sent without one.
        if (bitmap != null && bitmap.getWidth() != 0) {
            mediaMessage.setThumbImage(scaleBitmap(centerCropSquare(bitmap), thumbSize, thumbSize));
        }

        BaseReq baseReq = buildRequest(mediaMessage, buildTransaction(musicType), toWxScene(shareType));

        return wxApi.sendReq(baseReq);
    }

    public boolean shareWebpage(@NonNull String webpageUrl,
                                @NonNull String title, @NonNull String desc,
                                @NonNull ShareType shareType, @Nullable ShareResultCallback callback) {
        this.callback = callback;

        WXWebpageObject webpageObject = new WXWebpageObject(webpageUrl);
        WXMediaMessage mediaMessage = buildMessage(webpageObject, title, desc);

        // The thumbnail is a launcher icon loaded from the classpath assets, chosen by
        // PackageChecker.isJarvis().
        InputStream thumbStream = PackageChecker.isJarvis() ?
                getClass().getResourceAsStream("/assets/ic_launcher_jarvis.png") :
                getClass().getResourceAsStream("/assets/ic_launcher_weiba.png");
        Bitmap thumb = BitmapFactory.decodeStream(thumbStream);
        if (thumbStream != null) {
            try {
                thumbStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        mediaMessage.setThumbImage(thumb);
        thumb.recycle();

        BaseReq baseReq = buildRequest(mediaMessage, buildTransaction(webpageType), toWxScene(shareType));

        return wxApi.sendReq(baseReq);
    }

    public boolean shareWebpageWithImageView(@NonNull String webpageUrl,
                                             @NonNull String title, @NonNull String desc, @NonNull ImageView cover,
                                             @NonNull ShareType shareType, @Nullable ShareResultCallback callback) {
        this.callback = callback;

        WXWebpageObject webpageObject = new WXWebpageObject(webpageUrl);
        WXMediaMessage mediaMessage = buildMessage(webpageObject, title, desc);

        // cover must hold a BitmapDrawable or nothing; without a usable bitmap the page is shared
        // with no thumbnail.
        BitmapDrawable bitmapDrawable = (BitmapDrawable) cover.getDrawable();
        if (bitmapDrawable != null) {
            Bitmap bitmap = bitmapDrawable.getBitmap();
            if (bitmap != null && bitmap.getWidth() != 0) {
                // Center-cropped to a square, scaled to 150x150, then overlaid with the play icon.
                mediaMessage.setThumbImage(addVideoPlayIcon(scaleBitmap(centerCropSquare(bitmap), thumbSize, thumbSize)));
            }
        }

        BaseReq baseReq = buildRequest(mediaMessage, buildTransaction(webpageType), toWxScene(shareType));

        return wxApi.sendReq(baseReq);
    }

    public boolean shareWebpageWithBitmap(@NonNull String webpageUrl,
                                          @NonNull String title, @NonNull String desc, @NonNull Bitmap bitmap,
                                          @NonNull ShareType shareType, @Nullable ShareResultCallback callback) {
        this.callback = callback;

        WXWebpageObject webpageObject = new WXWebpageObject(webpageUrl);
        WXMediaMessage mediaMessage = buildMessage(webpageObject, title, desc);

        if (bitmap != null && bitmap != null && bitmap.getWidth() != 0) {
            // Same thumbnail steps as shareWebpageWithImageView; the caller's bitmap is not
            // recycled here.
            mediaMessage.setThumbImage(addVideoPlayIcon(scaleBitmap(centerCropSquare(bitmap), thumbSize, thumbSize)));
        }

        BaseReq baseReq = buildRequest(mediaMessage, buildTransaction(webpageType), toWxScene(shareType));

        return wxApi.sendReq(baseReq);
    }

    public boolean shareWebpageScaled(@NonNull String webpageUrl,
                                      @NonNull String title, @NonNull String desc, @NonNull Bitmap bitmap,
                                      @NonNull ShareType shareType, @Nullable ShareResultCallback callback, Context context) {
        this.callback = callback;

        WXWebpageObject webpageObject = new WXWebpageObject(webpageUrl);
        WXMediaMessage mediaMessage = buildMessage(webpageObject, title, desc);

        if (bitmap != null && bitmap.getWidth() != 0) {
            // Width becomes 150 and height keeps the aspect ratio, e.g. 600x400 gives 150x100;
            // integer division can round a very wide image's height down to zero.
            Bitmap dstBitmap = Bitmap.createScaledBitmap(bitmap, thumbSize, bitmap.getHeight() * thumbSize / bitmap.getWidth(), true);
            // The source is recycled whenever a new bitmap was made, so callers must not use it
            // after this call.
            if (dstBitmap != bitmap) {
                bitmap.recycle();
            }
            mediaMessage.setThumbImage(dstBitmap);
        }

        BaseReq baseReq = buildRequest(mediaMessage, buildTransaction(webpageType), toWxScene(shareType));

        return wxApi.sendReq(baseReq);
    }

    /**
     * Builds its message and request directly rather than through buildMessage and buildRequest;
     * thumbData is sent as the caller's bytes with no scaling.
     */
    public boolean shareMiniProgram(String webpageUrl, int miniprogramType, String userName, String path, String title, String desc, byte[] thumbData, ShareType shareType, ShareResultCallback callback) {
        this.callback = callback;
        WXMiniProgramObject miniProgramObject = new WXMiniProgramObject();
        miniProgramObject.webpageUrl = webpageUrl;
        miniProgramObject.miniprogramType = miniprogramType;
        miniProgramObject.userName = userName;
        miniProgramObject.path = path;

        WXMediaMessage msg = new WXMediaMessage(miniProgramObject);
        msg.title = title;
        msg.description = desc;
        msg.thumbData = thumbData;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("miniProgram");
        req.message = msg;
        req.scene = toWxScene(shareType);
        return wxApi.sendReq(req);
    }


    private Bitmap addVideoPlayIcon(Bitmap bitmap) {
        // Draws onto a copy of the same size and config, leaving the input bitmap untouched.
        Bitmap rBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        Canvas canvas = new Canvas(rBitmap);
        canvas.drawBitmap(bitmap, new Matrix(), null);
        Resources resources = AppManger.getInstance().getApp().getResources();
        Bitmap tmp = BitmapFactory.decodeResource(resources, R.drawable.player_icon_video_big_white);
        // 缩放到80*80后绘制在(35, 35)处
        Bitmap dstBitmap = scaleBitmap(tmp, 80, 80);
        // On a 150x150 thumbnail, an 80x80 icon at (35, 35) leaves 35 px on each side, which
        // centres it.
        canvas.drawBitmap(dstBitmap, 35, 35, null);
        return rBitmap;
    }

    /**
     * 裁成正方形（尺寸不变）
     */
    private Bitmap centerCropSquare(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int wh = w > h ? h : w;// 裁切后所取的正方形区域边长
        // e.g. 400x300 gives a 300-pixel square starting at x 50, y 0; a portrait image is cut the
        // same way along y.
        int retX = w > h ? (w - h) / 2 : 0;// 基于原图，取正方形左上角x坐标
        int retY = w > h ? 0 : (h - w) / 2;
        return Bitmap.createBitmap(bitmap, retX, retY, wh, wh, null, false);
    }

    /**
     * 缩放bitmap
     */
    public Bitmap scaleBitmap(Bitmap srcBitmap, int width, int height) {
        Bitmap dstbmp;
        int w = srcBitmap.getWidth();
        int h = srcBitmap.getHeight();
        Matrix m = new Matrix();
        // x and y are scaled independently, so a non-square source is stretched to exactly width
        // by height; e.g. 300x300 to 150x150 scales both axes by 0.5.
        m.postScale(((float) width / w), ((float) height / h));
        dstbmp = Bitmap.createBitmap(srcBitmap, 0, 0, w, h, m, true);
        return dstbmp;
    }

    /**
     * 处理跳转到微信时的请求信息
     */
    public void handleIntent(Intent intent, IWXAPIEventHandler eventHandler) {
        // Does nothing when init has not run.
        if (wxApi != null) {
            wxApi.handleIntent(intent, eventHandler);
        }
    }

    /**
     * 在回调中分享，反馈结果
     */
    public boolean performShareResult(boolean result) {
        // The callback fires at most once per share because it is cleared after use; false means
        // no share was pending.
        if (callback != null) {
            Log.e("_share_", "performShareResult: " + result);
            callback.onShareResult(result);
            callback = null;
            return true;
        }
        return false;
    }

    /**
     * 分享场景
     *
     * @param sceneType 场景枚举
     * @return int 微信内容分享的scene（SendMessageToWX.Req.WXSceneSession、SendMessageToWX.Req.WXSceneTimeline）
     */
    private int toWxScene(ShareType sceneType) {
        switch (sceneType) {
            case SCENESESSION: {
                return SendMessageToWX.Req.WXSceneSession;
            }
            case SCENETIMELINE: {
                return SendMessageToWX.Req.WXSceneTimeline;
            }
        }
        throw new IllegalArgumentException("非法参数: 不识别的ShareType -> " + sceneType.name());
    }

    private BaseReq buildRequest(WXMediaMessage mediaMessage, String identify, int scene) {

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = mediaMessage;
        req.transaction = identify;
        req.scene = scene;

        return req;
    }

    private WXMediaMessage buildMessage(WXMediaMessage.IMediaObject mediaObject,
                                        String title, String desc) {

        WXMediaMessage wxMediaMessage = new WXMediaMessage();
        wxMediaMessage.mediaObject = mediaObject;
        wxMediaMessage.title = title;
        wxMediaMessage.description = desc;

        return wxMediaMessage;
    }

    private String buildTransaction(final String identify) {
        // e.g. "text" becomes "text" followed by the current milliseconds; an empty or null
        // identify yields the milliseconds alone, so ids differ only between calls made in
        // different milliseconds.
        return TextUtils.isEmpty(identify) ? String.valueOf(System.currentTimeMillis()) :
                identify + System.currentTimeMillis();
    }

    /**
     * bitmap to bytes
     */
    public static byte[] bitmapToBytes(Bitmap bitmap, boolean needRecycle) {
        // Encodes as JPEG at quality 100; when needRecycle is true the bitmap is recycled after
        // compression and must not be used afterwards.
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);
        if (needRecycle) {
            bitmap.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    private static void reportShareResult(String eventType, String source, String extra) {
        // The guard makes a second report a no-op, since the first one clears videoData;
        // currentLog must be non-null whenever videoData is set.
        if (videoData != null) {
            currentLog.setEventType(eventType);
            currentLog.setSource(source);
            EventDispatcher.getInstance().dispatch(new VideoLogEvent(currentLog, videoData));
            //上报过之后清空
            shareType = null;
            videoData = null;
            currentLog = null;
        }
    }

    /**
     * Returns the same IWXAPI instance, which is null before init.
     */
    public IWXAPI getWxApi() {
        return wxApi;
    }

    public interface ShareResultCallback {
        void onShareResult(boolean result);
    }

}
