/*
 * Wraps SharedPreferences for app settings: each method opens a private file by name and writes
 * with apply, which returns before the disk write finishes. Some values go through AesCipher on
 * write and back on read, and the rest are stored as plain values. Methods without a Context use
 * the application from AppManger, and the message-warning pair keeps its preferences object after
 * first use. String getters mostly default to "0", booleans to false, and ints to 0 or to a given
 * default.
 */
package com.lorvidor.lazymelon.commonlib;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalretor.android.lib.AppManger;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PrefsStore {

  public static void saveAppVersionChannel(Context context, String channel) {
    SharedPreferences settings = context.getSharedPreferences("APP_VERSION_CH", Context.MODE_PRIVATE);
    // The stored string is AesCipher output, so it must be read back with getAppVersionChannel and
    // not with a plain getter.
    settings.edit().putString("", AesCipher.encrypt("", "", channel)).apply();
  }

  public static String getAppVersionChannel(Context context) {
    SharedPreferences settings = context.getSharedPreferences("APP_VERSION_CH", Context.MODE_PRIVATE);
    return AesCipher.decrypt("", "", settings.getString("", ""));
  }

  public static void putEncryptedString(Context context, String sp, String key, String value) {
    SharedPreferences settings = context.getSharedPreferences(sp, Context.MODE_PRIVATE);
    // Pairs with getEncryptedString; reading this key with getStringDefaultZero, or writing it
    // with putString, mixes cipher text with plain text.
    settings.edit().putString(key, AesCipher.encrypt("", "", value)).apply();
  }

  public static String getEncryptedString(Context context, String sp, String key) {
    SharedPreferences settings = context.getSharedPreferences(sp, Context.MODE_PRIVATE);
    return AesCipher.decrypt("", "", settings.getString(key, ""));
  }

  public static void putInt(Context context, String sp, String key, int value) {
    SharedPreferences settings = context.getSharedPreferences(sp, Context.MODE_PRIVATE);
    settings.edit().putInt(key, value).apply();
  }

  /**
   * A missing key returns the string "0", and getFirstLoadString inherits this default.
   */
  public static String getStringDefaultZero(Context context, String sp, String key) {
    SharedPreferences settings = context.getSharedPreferences(sp, Context.MODE_PRIVATE);
    return settings.getString(key, "0");
  }

  public static void putString(Context context, String sp, String key, String value) {
    SharedPreferences settings = context.getSharedPreferences(sp, Context.MODE_PRIVATE);
    settings.edit().putString(key, value).apply();
  }

  /**
   * App启动页加载信息
   */
  public static void putFirstLoadString(Context context, String key, String value){
    putString(context, "SP_FIRST_LOAD", key, value);
  }

  public static String getFirstLoadString(Context context, String key){
    return getStringDefaultZero(context, "SP_FIRST_LOAD", key);
  }

  public static int getInt(Context context, String sp, String key, int defaultInt) {
    SharedPreferences settings = context.getSharedPreferences(sp, Context.MODE_PRIVATE);
    return settings.getInt(key, defaultInt);
  }

  /**
   * 设置提醒过弹屏显示
   */
  public static void setUserCommentShown(Context context, String value){
    SharedPreferences shared = context.getSharedPreferences("COMMENT_ISSHOW", Context.MODE_PRIVATE);
    shared.edit().putString("userCommentIsShow_key",value).apply();
  }

  /**
   * 设置语音使用提示显示过
   */
  public static void setAudioTipShown(Context context, String value) {
    SharedPreferences shared =
        context.getSharedPreferences("AUDIO_TIP_ISSHOW", Context.MODE_PRIVATE);
    shared.edit().putString("audio_tip_isshow_key_new", value).apply();
  }

  /**
   * 获取语音使用提示是否显示过
   */
  public static String getAudioTipShown(Context context) {
    SharedPreferences shared =
        context.getSharedPreferences("AUDIO_TIP_ISSHOW", Context.MODE_PRIVATE);
    return shared.getString("audio_tip_isshow_key_new", "0");
  }

  /**
   * 记录当天的计数，新的一天时清空旧记录
   */
  public static void recordDailyCount(Context context, String sp){
    SharedPreferences settings = context.getSharedPreferences(sp, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = settings.edit();
    Date curDate =  new Date(System.currentTimeMillis());
    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
    // The key is today's date in the device's default time zone, so each day gets its own counter,
    // and getDailyCount must format the date the same way.
    String curKey = formatter.format(curDate);
    int count = settings.getInt(curKey, 0);
    // A zero count means this is today's first record, so every key in the file, including earlier
    // days, is cleared; Editor applies clear before the puts, so today's key still ends at 1.
    // Example: a file holding only an earlier day's 3 ends holding today's 1, and a second call on
    // the same day makes it 2.
    if(count == 0){
      editor.clear();
    }
    count++;
    editor.putInt(curKey,count);
    editor.apply();
  }

  public static int getDailyCount(Context context, String sp){
    SharedPreferences settings = context.getSharedPreferences(sp, Context.MODE_PRIVATE);
    Date curDate =  new Date(System.currentTimeMillis());
    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
    String curKey = formatter.format(curDate);
    return settings.getInt(curKey, 0);
  }

  public static void putStringInApp(String sp, String key, String value) {
    // Uses the application from AppManger instead of a passed Context, so it can be called from
    // code that has none.
    SharedPreferences settings = AppManger.getInstance().getApp().getSharedPreferences(sp, Context.MODE_PRIVATE);
    settings.edit().putString(key, value).apply();
  }

  public static String getStringInApp(String sp, String key) {
    SharedPreferences settings = AppManger.getInstance().getApp().getSharedPreferences(sp, Context.MODE_PRIVATE);
    return settings.getString(key, "0");
  }

  //设置系统是否有录音权限 true:有，false：无
  public static void setAudioPermissionGranted(Context context, boolean isAudioPermission) {
    SharedPreferences shared =
        context.getSharedPreferences("AUDIO_PERMISSION_ISHAVE", Context.MODE_PRIVATE);
    // isAudioPermissionGranted returns false until this method has stored true.
    shared.edit().putBoolean("AUDIO_PERMISSION_ISHAVE_KEY", isAudioPermission).apply();
  }

  //获取系统是否有录音权限
  public static boolean isAudioPermissionGranted(Context context) {
    SharedPreferences shared =
        context.getSharedPreferences("AUDIO_PERMISSION_ISHAVE", Context.MODE_PRIVATE);
    return shared.getBoolean("AUDIO_PERMISSION_ISHAVE_KEY", false);
  }

  //设置系统是否应该有意见反馈 true:有，false：无
  public static void setFeedbackShow(Context context, boolean isFeedbackShow) {
    SharedPreferences shared =
        context.getSharedPreferences("FEEDBACK", Context.MODE_PRIVATE);
    shared.edit().putBoolean("SP_FEEDBACK_SHOW", isFeedbackShow).apply();
  }

  //获取系统是否应该有意见反馈
  public static boolean isFeedbackShow(Context context) {
    SharedPreferences shared =
        context.getSharedPreferences("FEEDBACK", Context.MODE_PRIVATE);
    return shared.getBoolean("SP_FEEDBACK_SHOW", false);
  }

  //防沉迷模式状态，默认为0
  public static void setTeenagerStatus(int status) {
    SharedPreferences shared =
            AppManger.getInstance().getApp().getSharedPreferences("TEENAGER", Context.MODE_PRIVATE);
    // getTeenagerStatus returns 0 while this has never been called.
    shared.edit().putInt("SP_TEENAGER_STATUS", status).apply();
  }

  public static int getTeenagerStatus() {
    SharedPreferences shared =
            AppManger.getInstance().getApp().getSharedPreferences("TEENAGER", Context.MODE_PRIVATE);
    return shared.getInt("SP_TEENAGER_STATUS", 0);
  }

  //个人信息采集弹窗 true:已弹过，false：没弹过
  public static void setInfoProtectShown(boolean isShown) {
    SharedPreferences shared =
            AppManger.getInstance().getApp().getSharedPreferences("INFO_PROTECT", Context.MODE_PRIVATE);
    shared.edit().putBoolean("SP_INFO_PROTECT_SHOWN", isShown).apply();
  }

  public static boolean isInfoProtectShown() {
    SharedPreferences shared =
            AppManger.getInstance().getApp().getSharedPreferences("INFO_PROTECT", Context.MODE_PRIVATE);
    return shared.getBoolean("SP_INFO_PROTECT_SHOWN", false);
  }

  /**
   * Filled from whichever Context first calls either message-warning method, and kept for the life
   * of the process.
   */
  private static SharedPreferences msgWarningPrefs;
  public static void setMsgWarningShowTime(Context context) {
    if (msgWarningPrefs == null) {
      msgWarningPrefs = context.getSharedPreferences("MSG_WARNING_SHOW", Context.MODE_PRIVATE);
    }
    // The user id is appended to the key, so each account keeps its own last-shown time;
    // getMsgWarningShowTime returns 0 for an account never recorded.
    String key = "msg_warning_show" + UserInfoManager.getUserId(context);
    msgWarningPrefs.edit().putLong(key, System.currentTimeMillis()).apply();
  }

  public static long getMsgWarningShowTime(Context context) {
    if (msgWarningPrefs == null) {
      msgWarningPrefs = context.getSharedPreferences("MSG_WARNING_SHOW", Context.MODE_PRIVATE);
    }
    String key = "msg_warning_show" + UserInfoManager.getUserId(context);
    return msgWarningPrefs.getLong(key, 0);
  }

  /**
   * The message tab's red dot shows while the configured message red point version is above the
   * one stored as seen (as the mine tab's red corner does).
   */
  public static boolean shouldShowRedDot(Context context) {
    // Example: a configured version of 3 with 2 stored shows the dot, and storing 3 hides it until
    // the configured version goes above 3; with nothing stored, any configured version above 0
    // shows it.
    return ClientConfig.getMessageRedPointVersion(context)
            > getInt(context, "SP_ACTIVITY_GUIDE", "message_red_point", 0);
  }
}
