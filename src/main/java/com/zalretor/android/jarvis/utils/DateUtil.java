/*
 * Turns epoch timestamps into display strings. getDate builds a Date from seconds or milliseconds,
 * and the relative-time methods compare it with the current clock. They choose between elapsed
 * minutes or hours, a month-day, a year, or a full date. Other helpers format millisecond
 * durations as mm:ss and remaining seconds as a day/hour/minute countdown, and getVoteTime passes
 * a parsed date string on to getCommentTime.
 */
package com.zalretor.android.jarvis.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

@Deprecated
public class DateUtil {

    public static String DATE_FORMAT_Y_M_D_H_M_S_24 = "yyyy-MM-dd HH:mm:ss";
    public static String DATE_FORMAT_Y_M_D_H_M_S_12 = "yyyy-MM-dd hh:mm:ss";
    public static String DATE_FORMAT_M_D_H_M_S_24 = "MM-dd HH:mm:ss";
    public static String DATE_FORMAT_M_D = "MM-dd";
    public static String DATE_FORMAT_Y_M_D = "yyyy-MM-dd";
    public static String DATE_FORMAT_H_M_S_24 = "HH:mm:ss";

    /**
     * Unit codes for getDate. DATE_LONG_SECOND means the value is in seconds; any other value,
     * including DATE_LONG_MILLSECOND, is taken as milliseconds.
     */
    public static int DATE_LONG_SECOND = 1;
    public static int DATE_LONG_MILLSECOND = 2;


    public static String getDateFormatYYMMDDHHMMSS(long time, int type) {

        Date date = getDate(time, type);

        // Formats in 24-hour form in the default time zone. For example, 1000 with
        // DATE_LONG_MILLSECOND is one second after the epoch, shown in local time.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATE_FORMAT_Y_M_D_H_M_S_24);

        return simpleDateFormat.format(date);

    }

    public static Date getDate(long time, int type) {

        if (type == DATE_LONG_SECOND) {
            time = time * 1000;
        }

        return new Date(time);
    }

    /**
     * 往年显示年份，当天以前显示 MM-dd，当天显示 HH:mm:ss
     */
    public static String getDateFormat(long time) {
        // The input is always read as seconds. A date in an earlier year gives only the year, an
        // earlier day of the current year gives MM-dd, and today gives HH:mm:ss. Anything after
        // today falls through to the final branch.
        Date date = getDate(time, DATE_LONG_SECOND);
        Date nowDate = new Date(System.currentTimeMillis());

        if (date.getYear() < nowDate.getYear()) {
            // Date.getYear() counts from 1900
            return String.valueOf(date.getYear() + 1900);
        } else if (date.getYear() == nowDate.getYear() && (date.getMonth() < nowDate.getMonth() || (date.getMonth() == nowDate.getMonth() && date.getDate() < nowDate.getDate()))) {
            return new SimpleDateFormat(DATE_FORMAT_M_D).format(date);
        } else if (date.getYear() == nowDate.getYear() && date.getMonth() == nowDate.getMonth() && date.getDate() == nowDate.getDate()) {
            return new SimpleDateFormat(DATE_FORMAT_H_M_S_24).format(date);
        } else {
            return "刚刚";
        }
    }

    /**
     * mm:ss
     */
    public static String getTimeStrByMillsecond(int mSecond) {
        // Sub-second remainders are dropped, so anything under 1000 ms yields 00:00. For example,
        // 125000 ms is 125 s, which is 2 minutes and 5 seconds and shows as 02:05. Minutes are not
        // capped at 59.
        int second = mSecond / 1000;
        if (second <= 0) {
            return "00:00";
        }
        int mins = second / 60;
        if (mins > 0) {
            second = second - mins * 60;
        }
        StringBuilder builder = new StringBuilder();
        builder.append(mins >= 10 ? mins + "" : "0" + mins).append(":").append(second >= 10 ? second + "" : "0" + second);
        return builder.toString();
    }

    /**
     * 评论时间显示
     */
    public static String getCommentTime(long commentTime) {

        long timeNow = System.currentTimeMillis();
        //将转化的评论时间
        Date date = getDate(commentTime, DATE_LONG_SECOND);
        Date nowDate = new Date(System.currentTimeMillis());

        //作差
        long time = (timeNow - commentTime * 1000);
        if (time < 60 * 1000) {
            return "刚刚";
        } else if (time >= 60 * 1000 && time < 60 * 60 * 1000) {
            return time / (60 * 1000) + "分钟前";
        } else if (time >= 60 * 60 * 1000 && time < 60 * 60 * 24 * 1000) {
            return time / (60 * 60 * 1000) + "小时前";
        } else if (time > (60 * 60 * 1000 * 24) && date.getYear() == nowDate.getYear()) {
            return new SimpleDateFormat(DATE_FORMAT_M_D).format(date);
        } else {
            return new SimpleDateFormat(DATE_FORMAT_Y_M_D).format(date);
        }
    }

    static String format = "yyyy-MM-dd HH:mm:ss";

    private static final int HOUR_SECOND = 60 * 60;

    private static final int MINUTE_SECOND = 60;

    public static long date2TimeStamp(String date_str) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            // Parses with the shared format in the default time zone and returns epoch seconds. On
            // any failure, including a null or malformed string, the current time in seconds is
            // returned instead, which getCommentTime then shows as 刚刚.
            return sdf.parse(date_str).getTime() / 1000;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return System.currentTimeMillis() / 1000;
    }

    public static String getVoteTime(String date) {
        long time = date2TimeStamp(date);
        return getCommentTime(time);
    }

    public static String getRemainTime(int seconds) {
        StringBuilder builder = new StringBuilder();
        builder.append("剩余");
        // mm holds the leftover seconds and ss the whole minutes. For 3725 s, mm is 5 and ss is
        // 62, so min is 2 and hour is 1, and the text gives 1 hour 2 minutes. For 90 s, the mm > 0
        // branch rounds up to 2 minutes. Anything under 60 s shows 1 minute.
        int mm = seconds % MINUTE_SECOND;
        int ss = seconds / MINUTE_SECOND;
        if (ss > 0) {
            int min = ss % MINUTE_SECOND;
            int hour = ss / MINUTE_SECOND;
            if (hour > 0) {
                int hh = hour % 24;
                int day = hour / 24;
                if (day > 0) {
                    builder.append(day)
                            .append("天").append(hh).append("小时结束");
                } else {
                    builder.append(hh)
                            .append("小时").append(min).append("分钟结束");
                }
            } else if (mm > 0) {
                builder.append("0小时").append(min + 1).append("分钟");
            } else {
                builder.append("0小时").append(min).append("分钟");
            }
        } else {
            builder.append("1分钟结束");
        }
        return builder.toString();
    }
}
