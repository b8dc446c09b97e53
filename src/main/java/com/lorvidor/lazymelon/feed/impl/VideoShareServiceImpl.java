/*
 * Turns a video into a share on QQ, a WeChat chat, WeChat moments or the clipboard. Every path
 * starts with requestShareInfo, which fetches share text from the feed API on the IO scheduler and
 * maps it into a ShareParams on the main thread. The sentinel ShareParams.DEFAULT, compared by
 * identity, marks a missing response, and every later step passes it through untouched. The WeChat
 * path then loads the video logo with Glide. It may square and shrink the logo into JPEG bytes for
 * a mini program card, then sends either a mini program card or a web page. init must run before
 * any WeChat call, since it sets the WeChat manager those steps use.
 */
package com.lorvidor.lazymelon.feed.impl;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.lorvidor.lazymelon.MainApplication;
import com.lorvidor.lazymelon.commonlib.UserInfoManager;
import com.lorvidor.lazymelon.feed.ShareParams;
import com.lorvidor.lazymelon.feed.api.FeedApi;
import com.lorvidor.lazymelon.feed.api.VideoShareService;
import com.lorvidor.lazymelon.qqshare.QQShareManager;
import com.lorvidor.lazymelon.libs.feed.pojo.GetShareInfoReq;
import com.lorvidor.lazymelon.libs.feed.pojo.GetShareInfoRsp;
import com.lorvidor.lazymelon.param.AppData;
import com.lorvidor.lazymelon.param.log.ShareClick;
import com.lorvidor.lazymelon.param.log.ShareFail;
import com.lorvidor.lazymelon.param.log.ShareSuccess;
import com.zalretor.android.foundation.speedy.okhttp.RealRsp;
import com.lorvidor.lazymelon.ui.feed.VideoFeedCache;
import com.lorvidor.lazymelon.ui.feed.wrapper.FeedVideoUtils;
import com.lorvidor.lazymelon.uikit.widget.toast.Toaster;
import com.lorvidor.lazymelon.util.EMConstant;
import com.lorvidor.lazymelon.util.EventLogger;
import com.zalretor.android.foundation.speedy.Speedy;
import com.zalretor.android.jarvis.R;
import com.zalretor.android.lib.core.base.param.feed.VideoData;
import com.zalretor.android.lib.util.AndroidUtil;
import com.zalretor.libs.glide.ImageLoader2;
import com.zalretor.login.wechat.WXShareManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;

/**
 * The Route annotation registers this service with ARouter under the given path.
 */
@Route(path = "/service/video/share") public class VideoShareServiceImpl
    implements VideoShareService {
  /**
   * Null until init runs; prepareShareOfType and both WeChat send methods dereference it.
   */
  private WXShareManager shareManager;

  @Override public void init(Context context) {
    shareManager = WXShareManager.getInstance();
  }

  @Override public Observable<ShareParams> prepareShareFromActivity(Activity activity,
      VideoData videoData) {
    // Fetches share info tagged as a QQ share, then sends it with the caller's activity. The raw
    // Function casts let lambdas that return a raw Observable fit into flatMap.
    return requestShareInfo(EMConstant.ShareMethod.QQ, videoData).flatMap(
        (Function) ((Function<ShareParams, Observable>) shareUnit -> onQQShareReady(videoData,
            activity, shareUnit)));
  }

  private Observable onQQShareReady(VideoData videoData, Activity activity,
      ShareParams shareParams) throws Exception {
    // DEFAULT means the share info request returned no data, so no QQ share is sent and the
    // sentinel flows on.
    if (shareParams == ShareParams.DEFAULT) {
      return Observable.just(ShareParams.DEFAULT);
    }
    shareParams.setVideo(videoData);
    return sendQQShare(activity, shareParams);
  }

  private Observable<ShareParams> sendQQShare(Activity activity, ShareParams share) {
    VideoData video = share.getVideo();
    String description = share.getDescription();
    String link = share.getLink();
    String title = share.getTitle();
    // Falls back to a fixed hosted image when the video has no logo.
    String shareThumbUrl = TextUtils.isEmpty(video.getLogo()) ?
        "https://mmbiz.qlogo.cn/mmbiz_png/zmzDV9syRQcfUbKqJKqcmwgJHesYfJOegfcyAqy5koJDnzUUVbqRibK0u9Lu8LpG8Hev3vCEhGL7ZscM07Eos7w/0?wx_fmt=png"
        : video.getLogo();
    QQShareManager qqShareManager = QQShareManager.getInstance();
    MainApplication instance = MainApplication.getInstance();
    // Shares only when the QQ app is installed; otherwise it shows a toast, and the params are
    // still emitted downstream.
    if (QQShareManager.isAppInstalled(instance, qqShareManager.packageName)) {
      // With no server description, the card uses fixed invitation text built from the nickname
      // and app name, and "default" as the link's ab value. Otherwise the server title becomes the
      // ab value, and the description and link fill the two text slots.
      if (TextUtils.isEmpty(description)) {
        String url = buildShareUrl("default", video, share.getPageUrl());
        qqShareManager.shareWebToQQ(activity, url, "你的好友"
            + getShareNickname()
            + "在"
            + getAppName()
            + "发现了一个精彩视频，快看看吧", "意想不到的实拍小视频，全部都是真实的。", shareThumbUrl,
            getAppName(), video);
      } else {
        qqShareManager.shareWebToQQ(activity, buildShareUrl(title, video, share.getPageUrl()),
            description, link, shareThumbUrl, getAppName(), video);
      }
      return Observable.just(share);
    }
    Toaster.show(instance, "请先安装QQ");
    return Observable.just(share);
  }

  @Override public Observable<ShareParams> prepareShareOfType(WXShareManager.ShareType type,
      VideoData videoData) {
    // Without WeChat installed, no request is made and BLANK, not DEFAULT, is emitted.
    if (!shareManager.isWXAppInstalled()) {
      return Observable.just(ShareParams.BLANK);
    }
    // SCENESESSION maps to a chat share; every other type is tagged as a moments share.
    EMConstant.ShareMethod shareMethod = type == WXShareManager.ShareType.SCENESESSION
        ? EMConstant.ShareMethod.WeChat : EMConstant.ShareMethod.WXCircle;
    // Runs three stages: fetch share info; attach the type and video, then load and maybe compress
    // the logo; finally pick mini program or web page sending.
    return requestShareInfo(shareMethod, videoData).flatMap(
        (Function) ((Function<ShareParams, Observable>) shareUnit -> onWeChatShareReady(type,
            videoData, shareUnit))).flatMap(
        (Function) ((Function<ShareParams, Observable>) share -> dispatchWeChatShare(share)));
  }

  private Observable onWeChatShareReady(WXShareManager.ShareType type, VideoData videoData,
      ShareParams shareParams) throws Exception {
    if (shareParams == ShareParams.DEFAULT) {
      return Observable.just(ShareParams.DEFAULT);
    }
    shareParams.setShareType(type);
    shareParams.setVideo(videoData);
    return startShareLoad(shareParams);
  }

  private Observable dispatchWeChatShare(ShareParams share) throws Exception {
    if (share == ShareParams.DEFAULT) {
      return Observable.just(ShareParams.DEFAULT);
    }
    // A mini program config in the response selects the mini program card; without one a web page
    // share is sent.
    if (share.getMiniProgram() != null) {
      return sendMiniProgramShare(share);
    }
    return sendWeChatShare(share);
  }

  private Observable<ShareParams> sendWeChatShare(final ShareParams share) {
    // Once WeChat reports back, logs success or a "cancel" failure, tagged as chat or moments and
    // as miniapp or normal.
    WXShareManager.ShareResultCallback callback = new WXShareManager.ShareResultCallback() {
      @Override public void onShareResult(boolean ok) {
        VideoData video = share.getVideo();
        if (video == null) return;
        if (ok) {
          EventLogger.getInstance()
              .log(new ShareSuccess(video, share.getShareType() == WXShareManager.ShareType.SCENESESSION
                  ? EMConstant.ShareMethod.WeChat : EMConstant.ShareMethod.WXCircle,
                  share.getMiniProgram() != null ? "miniapp" : "normal"));
        } else {
          EventLogger.getInstance()
              .log(new ShareFail(video, share.getShareType() == WXShareManager.ShareType.SCENESESSION
                  ? EMConstant.ShareMethod.WeChat : EMConstant.ShareMethod.WXCircle, "cancel",
                  share.getMiniProgram() != null ? "miniapp" : "normal"));
        }
      }
    };
    // An empty description means fixed texts and a link with "default" as ab. Otherwise the server
    // title is the ab value, the description and link are the texts, and the loaded thumbnail is
    // attached.
    if (TextUtils.isEmpty(share.getDescription())) {
      String url = buildShareUrl("default", share.getVideo(), share.getPageUrl());
      // The boolean returned by the share call is stored as the silent flag.
      share.setSilent(shareManager.shareWebpage(url, buildShareText(share),
          "意想不到的实拍小视频，全部都是真实的。", share.getShareType(), callback));
    } else {
      share.setSilent(
          shareManager.shareWebpageWithBitmap(buildShareUrl(share.getTitle(), share.getVideo(), share.getPageUrl()),
              share.getDescription(), share.getLink(), share.getThumbnail(), share.getShareType(),
              callback));
    }
    return Observable.just(share);
  }

  private Observable<ShareParams> sendMiniProgramShare(ShareParams share) {
    // Logs exactly as the web page callback does; the miniapp tag follows from the config being
    // present.
    WXShareManager.ShareResultCallback callback = new WXShareManager.ShareResultCallback() {
      @Override public void onShareResult(boolean ok) {
        VideoData video = share.getVideo();
        if (video == null) return;
        if (ok) {
          EventLogger.getInstance()
              .log(new ShareSuccess(video, share.getShareType() == WXShareManager.ShareType.SCENESESSION
                  ? EMConstant.ShareMethod.WeChat : EMConstant.ShareMethod.WXCircle,
                  share.getMiniProgram() != null ? "miniapp" : "normal"));
        } else {
          EventLogger.getInstance()
              .log(new ShareFail(video, share.getShareType() == WXShareManager.ShareType.SCENESESSION
                  ? EMConstant.ShareMethod.WeChat : EMConstant.ShareMethod.WXCircle, "cancel",
                  share.getMiniProgram() != null ? "miniapp" : "normal"));
        }
      }
    };
    GetShareInfoRsp.MiniProgramConfig mp = share.getMiniProgram();
    // The card's web page URL is the config's page URL plus the same eleven-placeholder query that
    // buildShareUrl uses, with ab set to "default".
    String link = formatShareUrl(mp.getWebPageUrl()
        + "?vid=%s&vname=%s&vapp=%s&abid=%s&pcid=%s&cid=%s&impressionid=%s&nickname=%s&uid=%s&user_icon=%s&ab=%s&brand=v84",
        "default", share.getVideo());
    // The mini program path gets its own shorter query with vid, vname and vapp.
    String path = mp.getPath() + buildShareQuery(share.getVideo());
    // If the mini program send returns false, the same params are sent again as an ordinary web
    // page share.
    if (!shareManager.shareMiniProgram(link, mp.getMiniProgramType(), mp.getUserName(), path,
        mp.getTitle(), mp.getDescription(), share.getImageBytes(), share.getShareType(), callback)) {
      return sendWeChatShare(share);
    }
    return Observable.just(share);
  }

  private String buildShareQuery(VideoData videoData) {
    // A null video yields an empty query, so the config path is used as is.
    if (videoData == null) return "";
    MainApplication instance = MainApplication.getInstance();

    // The brand slot is always filled with an empty string.
    return String.format("?vid=%s&vname=%s&vapp=%s&brand=%s&from=feed_video&launch_app=false",
        String.valueOf(videoData.getVid()), AppData.getInstance(instance).getvName(),
        AppData.getInstance(instance).getvApp(), "");
  }

  /**
   * The text depends only on the share nickname and the app name.
   */
  private String buildShareText(ShareParams shareUnit) {
    return "你的好友" + getShareNickname() + "在" + getAppName() + "发现了一个精彩视频，快看看吧";
  }

  private String getAppName() {
    return MainApplication.getInstance().getString(R.string.app_name);
  }

  /**
   * A non-empty server page URL gets the fixed query template appended. Otherwise the store brand
   * URL from EMConstant is the format. Either way formatShareUrl fills the placeholders.
   */
  public String buildShareUrl(String shareAb, VideoData videoData, String pageUrl) {
    String url;
    if (!TextUtils.isEmpty(pageUrl)) {
      url = pageUrl
          + "?vid=%s&vname=%s&vapp=%s&abid=%s&pcid=%s&cid=%s&impressionid=%s&nickname=%s&uid=%s&user_icon=%s&ab=%s&brand=v84";
    } else {
      url = EMConstant.getShareStoreBrandUrl(MainApplication.getInstance());
    }
    return formatShareUrl(url, shareAb, videoData);
  }

  /**
   * Fills the %s slots in order: vid, vName, vApp, encoded ab, pcId, cid, impressionId, encoded
   * nickname, userId, encoded icon, shareAb. String.format ignores surplus arguments. For example,
   * vid 42 and shareAb "default" give "...?vid=42&...&ab=default&brand=v84", which then passes
   * through appendVideoParams.
   */
  private String formatShareUrl(String urlFormat, String shareAb, VideoData videoData) {
    MainApplication instance = MainApplication.getInstance();
    if (videoData != null) {
      String vid = String.valueOf(videoData.getVid());
      String vName = AppData.getInstance(instance).getvName();
      String vApp = AppData.getInstance(instance).getvApp();
      String ab = videoData.getAb();
      // A null ab or icon becomes an empty string, because URLEncoder.encode throws on null.
      if (ab == null) {
        ab = "";
      }
      String pcId = AppData.getInstance(instance).getPcId();
      String cid = String.valueOf(videoData.getCid());
      String impressionId = videoData.getImpressionId();
      String shareNickname = getShareNickname();
      String userId = UserInfoManager.getUserId(instance);
      String userIcon = UserInfoManager.getUserIcon(instance);
      if (userIcon == null) {
        userIcon = "";
      }
      return FeedVideoUtils.appendVideoParams(videoData,
          String.format(urlFormat, vid, vName, vApp, URLEncoder.encode(ab), pcId, cid, impressionId,
              URLEncoder.encode(shareNickname), userId, URLEncoder.encode(userIcon), shareAb));
    }
    // A null video gives an empty string rather than the unfilled format.
    return "";
  }

  /**
   * bind nick name > nick name > ""
   *
   * @return user's nickname
   */
  private String getShareNickname() {
    MainApplication instance = MainApplication.getInstance();
    String bindNickName = UserInfoManager.getBindNickName(instance);
    if (TextUtils.isEmpty(bindNickName)) {
      bindNickName = UserInfoManager.getNickName(instance);
    }
    // Never returns null, so the URL encoding and string joins using it are safe from nulls.
    return bindNickName == null ? "" : bindNickName;
  }

  public Observable<ShareParams> requestShareInfo(EMConstant.ShareMethod shareMethod,
      VideoData vData) {
    // Topic videos are requested with type 3 and all others with 0; the third request field is
    // always 0. vData must not be null, since it is dereferenced here.
    int vType = FeedVideoUtils.isTopicVideo(vData) ? 3 : 0;
    String requestJson = new Gson().toJson(
        new GetShareInfoReq(vData.getVid(), vData.getCategoryId(), 0L, vType));
    // The network call runs on the IO scheduler and response handling on the main thread, so
    // onShareInfoResponse and the stages after it start on the main thread.
    return Speedy.get()
        .appendObservalApi(FeedApi.class)
        .getShareInfo(requestJson)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .flatMap((Function) ((Function<RealRsp, Observable>) realRsp -> onShareInfoResponse(shareMethod,
            realRsp)));
  }

  private Observable onShareInfoResponse(EMConstant.ShareMethod shareMethod, RealRsp realRsp)
      throws Exception {
    // A null response or payload becomes DEFAULT, which later stages pass through without sharing.
    if (realRsp == null || realRsp.data == null) {
      return Observable.just(ShareParams.DEFAULT);
    }
    ShareParams share = new ShareParams();
    // Response fields are remapped: ab becomes the title, the response title the description,
    // sub_title the link and base_url the page URL.
    share.setTitle(((GetShareInfoRsp) realRsp.data).getAb())
        .setDescription(((GetShareInfoRsp) realRsp.data).getTitle())
        .setLink(((GetShareInfoRsp) realRsp.data).getSub_title())
        .setMiniProgram(((GetShareInfoRsp) realRsp.data).getMiniProgramConfig())
        .setPageUrl(((GetShareInfoRsp) realRsp.data).getBase_url());
    // A click is logged only after a response with data arrives, using ab as the default title.
    reportShareClick(shareMethod, ((GetShareInfoRsp) realRsp.data).getAb());
    return Observable.just(share);
  }

  @Override public Observable<ShareParams> prepareShare(VideoData videoData) {
    return requestShareInfo(EMConstant.ShareMethod.Url, videoData).flatMap(
        (Function) ((Function<ShareParams, Observable>) shareUnit -> onUrlShareReady(videoData,
            shareUnit)));
  }

  private Observable onUrlShareReady(VideoData videoData, ShareParams shareUnit)
      throws Exception {
    // DEFAULT skips copying, so nothing reaches the clipboard after a failed request.
    if (shareUnit == ShareParams.DEFAULT) {
      return Observable.just(ShareParams.DEFAULT);
    }
    shareUnit.setVideo(videoData);
    return copyShareLink(shareUnit);
  }

  private Observable<ShareParams> copyShareLink(ShareParams share) {
    // The copied link always uses "default" as its ab value.
    AndroidUtil.copyToClipboard(MainApplication.getInstance(),
        buildShareUrl("default", share.getVideo(), share.getPageUrl()), "已复制到剪贴板");
    return Observable.just(share);
  }

  private void reportShareClick(EMConstant.ShareMethod shareMethod, String defaultShareTitle) {
    // The click is credited to the video the feed cache holds as current, not the one passed to
    // the request. Nothing is logged if there is no current video or no method.
    VideoData currentVideo = VideoFeedCache.getInstance().getCurrentVideo();
    if (currentVideo == null || shareMethod == null) return;
    EventLogger.getInstance().log(new ShareClick(currentVideo, shareMethod, defaultShareTitle));
  }

  private void loadShareLogo(ShareParams share, ObservableEmitter<ShareParams> emitter)
      throws Exception {
    // Each Glide outcome pushes the share downstream through onNext.
    SimpleTarget<Drawable> target = new SimpleTarget<Drawable>() {
      @Override public void onResourceReady(Drawable resource, Transition transition) {
        onResourceLoaded(resource, transition);
      }

      @Override public void onLoadFailed(@Nullable Drawable errorDrawable) {
        // On failure, the error drawable's bitmap is used when Glide supplies one; otherwise the
        // share goes on with its existing thumbnail.
        if (errorDrawable != null) {
          BitmapDrawable drawable = (BitmapDrawable) errorDrawable;
          share.setThumbnail(drawable.getBitmap());
        }
        emitter.onNext(share);
      }

      public void onResourceLoaded(Drawable glideDrawable, Transition<? super Drawable> transition) {
        BitmapDrawable drawable = (BitmapDrawable) glideDrawable;
        share.setThumbnail(drawable.getBitmap());
        emitter.onNext(share);
      }
    };
    // A video must already be attached, since its logo URL is read here.
    ImageLoader2.with(MainApplication.getInstance())
        .load(share.getVideo().getLogo())
        .into(target);
  }

  private Observable<ShareParams> startShareLoad(ShareParams share) {
    // Subscribes on the main thread, because Glide's into must be called there.
    return Observable.create(
        (ObservableOnSubscribe<ShareParams>) emitter -> loadShareLogo(share, emitter))
        .subscribeOn(AndroidSchedulers.mainThread())
        .observeOn(AndroidSchedulers.mainThread())
        .flatMap((Function) ((Function<ShareParams, Observable>) loaded -> maybeCompressShare(loaded)));
  }

  private Observable maybeCompressShare(ShareParams share) throws Exception {
    // Only params marked as mini program shareable get compressed image bytes; all others carry
    // just the thumbnail.
    if (share.isMiniProgramShareable()) {
      return compressShareImage(share);
    } else {
      return Observable.just(share);
    }
  }

  private Observable<ShareParams> compressShareImage(ShareParams share) {
    // Any exception here, such as a null thumbnail, leaves the image bytes unchanged, and the
    // share is still emitted below.
    try {
      Bitmap thumbnail = share.getThumbnail();
      // A tall image is cropped to a centred square first.
      thumbnail = cropToSquare(thumbnail);
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      int ratio = 2;
      // Each pass divides the current size by a ratio that doubles each time. So 200x200 becomes
      // 100x100, then 25x25, then 3x3, stopping once getByteCount is at most 2048.
      while (thumbnail.getByteCount() > 2 * 1024) {
        thumbnail = Bitmap.createScaledBitmap(thumbnail, thumbnail.getWidth() / ratio,
            thumbnail.getHeight() / ratio, false);
        ratio = ratio << 1;
      }
      // The 2048-byte limit applies to the in-memory bitmap; the JPEG is then written at quality
      // 100.
      thumbnail.compress(Bitmap.CompressFormat.JPEG, 100, baos);
      share.setImageBytes(baos.toByteArray());
      baos.close();
    } catch (Exception e) {
      //ignored
    }
    // Emits the share whether or not compression succeeded.
    return Observable.just(share)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread());
  }

  private Bitmap cropToSquare(Bitmap thumbnail) {
    int w = thumbnail.getWidth();
    int h = thumbnail.getHeight();
    // wh is the shorter side and retY centres the crop vertically. For example, 100x300 gives a
    // 100x100 square starting at y=100. Wide or square images are returned unchanged.
    int wh = w >= h ? h : w;
    int retY = w >= h ? 0 : (h - w) / 2;
    if (w >= h) {
      return thumbnail;
    } else {
      return Bitmap.createBitmap(thumbnail, 0, retY, wh, wh, null, false);
    }
  }
}
