/*
 * Static getters and setters over two private SharedPreferences files: one holds the message click
 * type and its auxiliary value, the other holds the last fan uid. Setters write with commit, so
 * each call blocks until the value is stored. Getters return 0 when nothing has been stored.
 * clearMsgPrefs empties only the message file and leaves the last fan uid in place.
 */
package com.lorvidor.lazymelon.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 存储App中使用的一些配置项
 * SP Name (MSG_IN_OUT, MYFANS_LAST_UID)
 */
public class PrefsStore {

    /** 设置用户留言点击类型 **/
    public static void setMsgType(Context context, int type) {
        SharedPreferences settings = context.getSharedPreferences("MSG_IN_OUT", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("type_mid", type);
        // commit is synchronous and returns whether the write succeeded; the result is ignored
        // here and in the other setters.
        editor.commit();
    }

    /** 获取用户留言点击类型 **/
    public static int getMsgType(Context context) {
        SharedPreferences settings = context.getSharedPreferences("MSG_IN_OUT", Context.MODE_PRIVATE);
        return settings.getInt("type_mid", 0);
    }

    /** 获取用户留言点击附属信息 **/
    public static int getMsgAux(Context context) {
        SharedPreferences settings = context.getSharedPreferences("MSG_IN_OUT", Context.MODE_PRIVATE);
        return settings.getInt("", 0);
    }

    /** 设置用户留言点击附属信息 **/
    public static void setMsgAux(Context context, int fansId) {
        SharedPreferences settings = context.getSharedPreferences("MSG_IN_OUT", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("", fansId);
        editor.commit();
    }

    /** 获取最后一个粉丝的 uid **/
    public static long getLastFansUid(Context context) {
        SharedPreferences settings = context.getSharedPreferences("MYFANS_LAST_UID", Context.MODE_PRIVATE);
        return settings.getLong("last_fans_uid", 0);
    }

    /** 设置最后一个粉丝的 uid **/
    public static void setLastFansUid(Context context, long uId) {
        SharedPreferences settings = context.getSharedPreferences("MYFANS_LAST_UID", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong("last_fans_uid", uId);
        editor.commit();
    }

    /**
     * Removes both message values in one commit; afterwards getMsgType and getMsgAux return 0.
     */
    public static void clearMsgPrefs(Context context) {
        SharedPreferences settings = context.getSharedPreferences("MSG_IN_OUT", Context.MODE_PRIVATE);
        settings.edit().clear().commit();
    }
}
