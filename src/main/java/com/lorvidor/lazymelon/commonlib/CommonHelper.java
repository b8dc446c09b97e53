/*
 * Provides click throttling through one shared timestamp, free-space checks against fixed byte
 * thresholds, soft-keyboard show and hide, a search hint, a digit-only key listener, loading of a
 * URL-encoded JSON route string into GeneralisedAB, and video-type checks on VideoData. Most
 * members are static; only the keyboard methods need the instance from getInstance. The click
 * checks depend on call order, since every call of either one overwrites the timestamp that the
 * next call measures from.
 */
package com.lorvidor.lazymelon.commonlib;

import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.NumberKeyListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.zalretor.android.foundation.GeneralisedAB;
import com.zalretor.android.jarvis.R;
import com.zalretor.android.lib.core.base.param.feed.VideoData;

import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 点击事件防重复点击
 */
public class CommonHelper {

  private static CommonHelper instance;
  /**
   * Time of the last throttle check, shared by isRapidClick, isFrequentClick and direct
   * isWithinMillis calls; it starts at 0, so the first check returns false.
   */
  private static long lastCallTime;

  public static CommonHelper getInstance() {
    if (instance == null) {
      synchronized (CommonHelper.class) {
        // Checked again under the lock so that a thread which waited on it does not build a second
        // instance.
        if (instance == null) {
          instance = new CommonHelper();
        }
      }
    }
    return instance;
  }

  private CommonHelper() {
  }

  /**
   * 防连续点击,暂定为500ms
   *
   * @return 如果在指定时间内，就不执行点击操作，反之，则执行
   */
  public static boolean isRapidClick() {
    return isWithinMillis(500);
  }


  /**
   * 防快速频繁点击
   */
  public static boolean isFrequentClick() {
    return isWithinMillis(200);
  }

  public static boolean isWithinMillis(long millis) {
    long currentTime = System.currentTimeMillis();
    long elapsed = currentTime - lastCallTime;
    // Updated even when the click is rejected, so with isRapidClick a steady run of clicks 300 ms
    // apart is rejected after the first, because each one is measured from the one before.
    lastCallTime = currentTime;
    if (elapsed < millis) {
      return true;
    } else {
      return false;
    }
  }

  private static long storageThreshold = 5l * 1024 * 1024;//剩余存储空间触发清理阈值的检测阈值

  public static long maxCacheSize = 20 * 1024 * 1024;//当前最大缓存20M

  private static long minReserveSpace = 50 * 1024 * 1024;//至少需50M的存储空间用于缓存

  public static boolean hasEnoughExternalStorage() { //检测外部存储的情况
    try {
      // The StatFs long getters exist only from JELLY_BEAN_MR2; older devices, and any exception
      // below, count as having enough space.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
        long blockSize = statFs.getBlockSizeLong();
        long availableSize = statFs.getAvailableBlocksLong() * blockSize;
        return availableSize > storageThreshold;
      } else {
        return true;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return true;
  }

  public static boolean hasEnoughSpace(String path, long maxCacheSize) { //检测存储目录剩余空间情况
    try {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
        // The parameter shadows the static maxCacheSize and is raised to at least 50 MiB, so
        // passing 20 MiB gives reqSize 4 × 5 + 50 = 70 MiB of free blocks.
        if (maxCacheSize <= minReserveSpace) {
          maxCacheSize = minReserveSpace;
        }
        long reqSize = storageThreshold * 4 + maxCacheSize;
        StatFs statFs = new StatFs(path);
        statFs.restat(path);
        long blockSize = statFs.getBlockSizeLong();
        long avaiableSize = statFs.getFreeBlocksLong() * blockSize;
        return avaiableSize > reqSize;
      } else {
        return true;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return true;
  }

  public void showSoftKeyboard(EditText et, InputMethodManager imm) {
    if (et != null && imm != null) {
      et.setFocusable(true);
      et.setFocusableInTouchMode(true);
      et.requestFocus();
      et.setCursorVisible(true);
      // new Handler() binds to the calling thread's Looper, so this must run on a thread that has
      // one; showSoftInput runs 100 ms after the focus calls.
      new Handler().postDelayed(new Runnable() {
        public void run() {
          imm.showSoftInput(et, 0);
        }
      }, 100);
    }

  }

  public void hideSoftKeyboard(EditText et, String hint, InputMethodManager imm) {
    if (et != null && imm != null && imm.isActive()) {
      imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
    }

  }

  /**
   * 根据客户端的配置，设置搜索框的HINT
   */
  public static void setSearchHint(TextView searchText){
    if(ClientConfig.getSquareChatTabEnable() == 1){
      searchText.setHint(R.string.bar_chat_search_hint_title);
    } else {
      searchText.setHint(R.string.bar_search_hint_title);
    }
  }

  /**
   * One shared listener that accepts only the ten digits, while TYPE_CLASS_PHONE selects a
   * phone-style keypad.
   */
  public static NumberKeyListener digitsOnlyKeyListener = new NumberKeyListener() { // 控制数字输入
    @Override
    protected char[] getAcceptedChars() {
      char[] numberChars =
          {'1', '2', '3', '4', '5', '6', '7', '8', '9', '0'};
      return numberChars;
    }

    @Override
    public int getInputType() {
      return InputType.TYPE_CLASS_PHONE;
    }
  };

  public static void applyGeneralisedAb(String routeInfoArray) {
    if(!TextUtils.isEmpty(routeInfoArray)){
      try {
        // optString returns a default instead of throwing when generalised_ab is absent, and that
        // default is still passed on; bad encoding or bad JSON is caught and printed, and
        // GeneralisedAB is left unchanged.
        String initArray = new JSONObject(URLDecoder.decode(routeInfoArray))
            .optString("generalised_ab");
        GeneralisedAB.get().setGeneralisedAB(initArray);
      } catch (Exception e){
        e.printStackTrace();
      }
    }
  }

  public static void putVideoTypeInfo(VideoData data, JSONObject info) throws JSONException {
    //添加视频类型标识
    if (isTopicOrVcRecommend(data)) {
      info.put("", 1);
      info.put("", data.getVc_id());
    } else {
      info.put("", 0);
    }
  }

  public static boolean isTopicOrVcRecommend(VideoData data){
    return data != null && ("topic".equals(data.getCategory_type()) || isVcRecommend(data));
  }

  /**
   * 判断视频类型是否为vc_recommend
   */
  public static boolean isVcRecommend(VideoData data){
    return data != null && TextUtils.equals(data.getType(), "vc_recommend");
  }
}
