/*
 * Keeps the live module's remote settings in a private SharedPreferences file and reads them back
 * with fixed defaults. fetchLiveConfig requests the config on an io thread and copies each known
 * key that is present into the prefs. It also pushes the comment limit to CommentAdapter, starts a
 * resource download and enqueues WorkManager jobs for the licence and source package. The getters
 * only read the prefs, so they return their defaults until a fetch has been applied. The upload
 * URL combines a scheme chosen at call time with a host fixed when the class loads.
 */
package com.zalretor.live.utils;

import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.WorkManager;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lorvidor.lazymelon.commonlib.AppContextHolder;
import com.lorvidor.lazymelon.commonlib.ClientConfig;
import com.lorvidor.lazymelon.commonlib.V8Log;
import com.lorvidor.lazymelon.util.DeviceInfoUtil;
import com.zalretor.android.foundation.speedy.Speedy;
import com.zalretor.android.foundation.speedy.okhttp.RealRsp;
import com.zalretor.android.lib.AppManger;
import com.zalretor.gift.widget.GiftResourceLoader;
import com.zalretor.live.adapter.comment.CommentAdapter;
import com.zalretor.live.network.api.LiveActivityApi;
import com.zalretor.live.network.entity.LiveConfigReq;
import com.zalretor.live.work.LicenceWorker;
import com.zalretor.live.work.StSourceWorker;
import com.zalretor.worker.request.AbsWorkRequest;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

/**
 * Desc : live config
 */
public class LiveConfig {

    private static final String CONFIG_FILE = "live_config";
    private static final String ANNOUNCEMENT_KEY = "announcement";
    private static final String VOICE_PRICE_HIGH_KEY = "voice_price_high";
    private static final String VOICE_PRICE_LOW_KEY = "voice_price_low";
    private static final String GIFT_PRICE_LINE = "gift_price_line";
    private static final String MAX_VOICE_RECORD = "max_voice_record_second";
    private static final String VIDEO_ENCODE_GOP = "video_encode_gop";
    /**
     * Mode 0 is Context.MODE_PRIVATE; the preferences are opened once from the application context
     * when the class loads.
     */
    private static SharedPreferences prefs = AppContextHolder.getAppContext().getSharedPreferences(CONFIG_FILE, 0);
    /**
     * The debug flag is read only once, at class load, so changing it later does not switch the
     * host.
     */
    private static String uploadHost = (AppManger.getInstance().getM().isDebug() ?
                  "api-qa-decrypt.service.example"
                                                                              : "api.service.example")
                                       + "/api/live/upload/";

    public static SharedPreferences getPrefs() {
        return prefs;
    }

    public static String getUploadUrl() {
        return (ClientConfig.getUsedHttps(AppManger.getInstance().getApp()) == 1
                ? "https://"
                : "http://")
               + uploadHost;
    }

    public static void fetchLiveConfig() {
        // The request body is a JSON string of the device model and SDK version. Both subscribeOn
        // and observeOn use io, so the prefs are written off the main thread.
        Speedy.get().appendObservalApi(LiveActivityApi.class)
              .getLiveConfig(new Gson().toJson(new LiveConfigReq(DeviceInfoUtil.getModel(), DeviceInfoUtil.getSdkVersion())))
              .subscribeOn(Schedulers.io())
              .observeOn(Schedulers.io())
              .subscribe(new Consumer<Object>() {
                  @Override
                  public void accept(Object r) throws Exception {
                      // The response is cast to RealRsp and its data turned into a Gson tree, so
                      // any data type is accepted here, but only a JSON object is read.
                      if (r != null && ((RealRsp) r).data != null) {
                          JsonElement o = new Gson().toJsonTree(((RealRsp) r).data);
                          SharedPreferences pref = getPrefs();
                          // All writes go through this one editor and are committed by the single
                          // apply() at the end. If any getAsInt or getAsString throws, the
                          // consumer fails, the error handler logs it and none of the staged
                          // values are saved.
                          SharedPreferences.Editor editor = getPrefs().edit();

                          if (o != null && o.isJsonObject()) {
                              if (o.getAsJsonObject().has(ANNOUNCEMENT_KEY)) {
                                  editor.putString(ANNOUNCEMENT_KEY, o.getAsJsonObject().get(ANNOUNCEMENT_KEY).getAsString());
                              }

                              if (o.getAsJsonObject().has("comments_max_size")) {
                                  // The limit is applied in memory immediately and also stored, so
                                  // it takes effect before apply() and can be read back from the
                                  // prefs later.
                                  CommentAdapter.setMaxSize(o.getAsJsonObject().get("comments_max_size").getAsInt());
                                  editor.putInt("comments_max_size", o.getAsJsonObject().get("comments_max_size").getAsInt());
                              }

                              if (o.getAsJsonObject().has(MAX_VOICE_RECORD)) {
                                  editor.putInt(MAX_VOICE_RECORD, o.getAsJsonObject().get(MAX_VOICE_RECORD).getAsInt());
                              }

                              if (o.getAsJsonObject().has(VIDEO_ENCODE_GOP)) {
                                  editor.putInt(VIDEO_ENCODE_GOP, o.getAsJsonObject().get(VIDEO_ENCODE_GOP).getAsInt());
                              }

                              if (o.getAsJsonObject().has("banner_pos")) {
                                  // The JSON key and BANNER_POS are the same string, "banner_pos",
                                  // which getBannerPos reads with a default of 6.
                                  editor.putInt(BANNER_POS, o.getAsJsonObject().get("banner_pos").getAsInt());
                              }

                              if (o.getAsJsonObject().has("voice_price")) {
                                  JsonObject voiceObj = o.getAsJsonObject().getAsJsonObject("voice_price");
                                  if (voiceObj != null) {
                                      // Once voice_price is present, both the high and low objects
                                      // with their price fields are required; a missing one throws
                                      // and aborts the whole update as described above.
                                      JsonObject high = voiceObj.get("high").getAsJsonObject();
                                      JsonObject low = voiceObj.get("low").getAsJsonObject();

                                      int voiceHigh = high.get("price").getAsInt();
                                      int voiceLow = low.get("price").getAsInt();
                                      String highUrl = high.get("resource").getAsString();
                                      String lowUrl = high.get("resource_md5").getAsString();

                                      editor.putInt(VOICE_PRICE_HIGH_KEY, voiceHigh);
                                      editor.putInt(VOICE_PRICE_LOW_KEY, voiceLow);
                                      // The resource download starts only when both strings are
                                      // non-empty; the prices are stored regardless.
                                      if (!TextUtils.isEmpty(highUrl) && !TextUtils.isEmpty(lowUrl)) {
                                          GiftResourceLoader.downloadResource(highUrl, lowUrl);
                                      }
                                  }
                              }

                              if (o.getAsJsonObject().has(GIFT_PRICE_LINE)) {
                                  editor.putInt(GIFT_PRICE_LINE, o.getAsJsonObject().get(GIFT_PRICE_LINE).getAsInt());
                              }

                              if (o.getAsJsonObject().has("licence")) {
                                  JsonObject licObj = o.getAsJsonObject().getAsJsonObject("licence");
                                  if (licObj != null) {
                                      if (licObj.has("android")) {
                                          JsonObject android = licObj.getAsJsonObject("android");
                                          if (android != null) {
                                              String md5 = android.get("md5").getAsString();
                                              String url = android.get("url").getAsString();
                                              // No stored md5 is compared here, so a licence job
                                              // is enqueued on every fetch that carries both
                                              // fields. The job needs a connected network and a
                                              // battery that is not low, and it receives md5 and
                                              // url as input Data.
                                              if (!TextUtils.isEmpty(md5) && !TextUtils.isEmpty(url)) {
                                                  Data input = new Data.Builder().putString("md5", md5)
                                                                    .putString("url", url)
                                                                    .build();
                                                  Constraints constraints = new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).setRequiresBatteryNotLow(true).build();
                                                  androidx.work.OneTimeWorkRequest work = new AbsWorkRequest().createOneTimeRequest(
                                                                                       LicenceWorker.class,
                                                                                       constraints,
                                                                                       input,
                                                                                       "LicenceWorker",
                                                                                       5, TimeUnit.SECONDS);
                                                  WorkManager.getInstance().enqueue(work);
                                              }
                                          }
                                      }
                                  }
                              }

                              if (o.getAsJsonObject().has("st_source_package")) {
                                  JsonObject stSource = o.getAsJsonObject().getAsJsonObject("st_source_package");
                                  if (stSource != null) {
                                      String md5 = stSource.get("md5").getAsString();
                                      String url = stSource.get("url").getAsString();
                                      V8Log.logError("LM", "st source " + url);
                                      // The source package job is enqueued only when the md5
                                      // differs from the value stored under "st_source_package" in
                                      // these prefs; this method does not write that key itself.
                                      if (!TextUtils.isEmpty(md5) && !TextUtils.isEmpty(url)
                                          && !md5.equals(pref.getString("st_source_package", ""))) {
                                          Data input = new Data.Builder().putString("md5", md5)
                                                            .putString("url", url)
                                                            .build();
                                          Constraints constraints = new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).setRequiresBatteryNotLow(true).build();
                                          androidx.work.OneTimeWorkRequest work = new AbsWorkRequest().createOneTimeRequest(
                                                                               StSourceWorker.class,
                                                                               constraints,
                                                                               input,
                                                                               "StSourceWorker");
                                          WorkManager.getInstance().enqueue(work);
                                      }
                                  }
                              }

                              // Asynchronous commit of every value staged above; it runs only when
                              // the data was a JSON object.
                              editor.apply();
                          }
                      }
                  }
              }, new Consumer<Throwable>() {
                  @Override
                  public void accept(Throwable throwable) throws Exception {
                      if (throwable != null) {
                          // Request failures and exceptions thrown while parsing both end up here
                          // and are only logged.
                          V8Log.logError("anouncement", throwable.getMessage());
                      }
                  }
              });
    }

    /**
     * Process-wide byte array with a plain static getter and setter; nothing in this class reads
     * or fills it.
     */
    private static byte[] bytes;

    public static byte[] getBytes() {
        return bytes;
    }

    public static void setBytes(byte[] bytes) {
        LiveConfig.bytes = bytes;
    }

    public static String getAnnouncement() {
        return getPrefs().getString(ANNOUNCEMENT_KEY, "");
    }

    public static int getVoicePriceHigh() {
        return getPrefs().getInt(VOICE_PRICE_HIGH_KEY, 10);
    }

    public static int getVoicePriceLow() {
        return getPrefs().getInt(VOICE_PRICE_LOW_KEY, 1);
    }

    public static int getGiftPriceLine() {
        return getPrefs().getInt(GIFT_PRICE_LINE, 100);
    }

    public static int getMaxVoiceRecordSecond() {
        return getPrefs().getInt(MAX_VOICE_RECORD, 10);
    }

    public static int getVideoEncodeGop() {
        return getPrefs().getInt(VIDEO_ENCODE_GOP, 2);
    }

    private final static String IS_SHOW_UP_GUIDE = "is_show_up_guide";
    private final static String IS_SHOW_LEFT_GUIDE = "is_show_left_guide";
    private final static String BANNER_POS = "banner_pos";

    /**
     * The guide flags are local settings written with apply(); fetchLiveConfig never touches them,
     * and both read false until set.
     */
    public static void setShowUpGuide(boolean showUpGuide) {
        getPrefs().edit().putBoolean(IS_SHOW_UP_GUIDE, showUpGuide).apply();
    }

    public static void setShowLeftGuide(boolean showLeftGuide) {
        getPrefs().edit().putBoolean(IS_SHOW_LEFT_GUIDE, showLeftGuide).apply();
    }

    public static boolean isShowUpGuide() {
        return getPrefs().getBoolean(IS_SHOW_UP_GUIDE, false);
    }

    public static boolean isShowLeftGuide() {
        return getPrefs().getBoolean(IS_SHOW_LEFT_GUIDE, false);
    }

    public static int getBannerPos(){
        return getPrefs().getInt(BANNER_POS, 6);
    }
}
