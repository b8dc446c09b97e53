/*
 * Static helpers used across the app for the top task's activity name, compact count labels,
 * reading a stream fully, hiding the soft keyboard and the status bar height. Each method stands
 * alone and shares no state.
 */
package com.zalretor.live.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.IBinder;
import android.view.inputmethod.InputMethodManager;

import com.zalretor.android.lib.AppManger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.List;

public class CommonUtils {

    /**
     * Takes the first of up to 20 running tasks and returns its top activity's class name; a
     * missing service, no tasks or any exception yields an empty string.
     */
    public static String getTopActivityName() {
        try {
            ActivityManager am = (ActivityManager) AppManger.getInstance().getApp()
                    .getSystemService(Context.ACTIVITY_SERVICE);
            if (am == null) {
                return "";
            }
            List<ActivityManager.RunningTaskInfo> runningTaskInfos = am.getRunningTasks(20);

            if (runningTaskInfos != null && runningTaskInfos.size() > 0) {
                ActivityManager.RunningTaskInfo taskInfo = runningTaskInfos.get(0);
                ComponentName topActivity = taskInfo.topActivity;
                return topActivity.getClassName();
            }

        } catch (Exception e) {
            e.printStackTrace();

        }
        return "";
    }
    /**
     * Counts of 1 to 9999 print as they are. From 10000 the value is divided by 10000 and
     * truncated to one decimal, so 12345 gives "1.2万" and 20000 gives "2万". From 100000000 it is
     * divided by 100000000, so 150000000 gives "1.5亿". At 1000000000 and above only the whole
     * number is kept, so 1234567890 gives "12亿". Zero and negative values give "0".
     */
    public static String formatCount(long count){
        if(count<=0){
            return "0";
        }else if(count >= 1 && count < 10000){
            return String.valueOf(count);
        }
        else if (count >= 10000 && count < 100000000) {//万
            BigDecimal decimal=BigDecimal.valueOf(count/10000.0);
            if (count%10000==0) {
                return String.format("%d万", count/10000);
            }else{
                // ROUND_DOWN truncates rather than rounds, so 99999 gives "9.9万", not "10.0万".
                return String.format("%.1f万",decimal.setScale(1,BigDecimal.ROUND_DOWN));
            }
        }else if(count >= 100000000 && count<1000000000){
            BigDecimal decimal=BigDecimal.valueOf(count/100000000.0);
            if(count%100000000==0){
                return String.format("%d亿",count/100000000);
            }
            else{
                return String.format("%.1f亿",decimal.setScale(1,BigDecimal.ROUND_DOWN));
            }
        }
        else{
            return String.format("%d亿",count/100000000);
        }
    }

    /**
     * Reads in 1024-byte chunks until read returns -1. The caller's stream is always closed in
     * finally, even when read throws; close failures are swallowed, but the read's IOException
     * still propagates.
     */
    public static byte[] readBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteBuffer = null;
        try {
            byteBuffer = new ByteArrayOutputStream();
            int bufferSize = 1024;
            byte[] buffer = new byte[bufferSize];

            int len = 0;
            while ((len = inputStream.read(buffer)) != -1) {
                byteBuffer.write(buffer, 0, len);
            }
            return byteBuffer.toByteArray();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception ignore) {
                }
            }
            if (byteBuffer != null) {
                try {
                    byteBuffer.close();
                } catch (Exception ignore) {
                }
            }
        }
    }
    /**
     * 关闭键盘
     */
    public static void hideSoft(Activity activity, IBinder windowToken) {

        InputMethodManager imm = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // HIDE_NOT_ALWAYS leaves the keyboard up if it was shown with SHOW_FORCED.
            imm.hideSoftInputFromWindow(windowToken,
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Looks up the platform's status_bar_height dimension by name and returns 0 when the resource
     * id is not found.
     */
    public static int getStatusBarHeight(Context context){
        int result = 0;
        int resourceId = context.getResources()
                .getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }

        return result;
    }
}
