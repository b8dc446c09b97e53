/*
 * Static helpers that turn Unix timestamps into display strings: fixed formats, relative labels
 * such as minutes or hours ago, mm:ss durations and remaining-time text. getDate normalizes its
 * input to milliseconds, and the relative helpers compare against System.currentTimeMillis(). Each
 * call builds its own SimpleDateFormat, which uses the default locale and time zone.
 */
package com.zalretor.android.lib.jarvis;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 *时间操作类
 */
@Deprecated
public class DateUtil {
    public static String DATE_FORMAT_Y_M_D = "yyyy-MM-dd";
    public static String DATE_FORMAT_M_D = "MM-dd";

    public static String DATE_FORMAT_Y_M_D_H_M_S_24 = "yyyy-MM-dd HH:mm:ss";
    public static String DATE_FORMAT_M_D_H_M_S_24 = "MM-dd HH:mm:ss";
    public static String DATE_FORMAT_H_M_S_24 = "HH:mm:ss";
    public static String DATE_FORMAT_Y_M_D_H_M_S_12 = "yyyy-MM-dd hh:mm:ss";
    /**
     * Pass this to getDate or getDateFormatYYMMDDHHMMSS to mark the input as seconds; any other
     * value, including DATE_LONG_MILLSECOND, leaves it as milliseconds.
     */
    public static int DATE_LONG_SECOND = 1;
    public static int DATE_LONG_MILLSECOND = 2;
    /** 一分钟的秒数 */
    private final static int MINUTE_SECOND = 60;
    /** 一小时的秒数 */
    private final static int HOUR_SECOND = 60 * MINUTE_SECOND;

    public static String getDateFormatYYMMDDHHMMSS(long dateLong, int longType){
        Date date = getDate(dateLong, longType);
        SimpleDateFormat sdf = new SimpleDateFormat(DateUtil.DATE_FORMAT_Y_M_D_H_M_S_24);
        return sdf.format(date);
    }

    /**
     * Only DATE_LONG_SECOND triggers scaling, e.g. 1500000000 seconds becomes 1500000000000 ms.
     */
    public static Date getDate(long dateLong, int longType){
        long millsecond = dateLong;
        if(longType == DATE_LONG_SECOND){
            millsecond = dateLong * 1000;
        }
        return new Date(millsecond);
    }


    /**
     * 常规的时间格式<br/>
     * 发布时间格式,直接传递时间戳date就可: 如果文章为往年的显示格式为2015,<br/>
     * 如果文章为当年今天之前的显示格式 11-21, 如果是今天就显示格式为 08:20:00, 其余显示 刚刚.
     */
    public static String getDateFormat(long longDate) {

        // This default survives for any timestamp after today, whether a later day, month or year.
        // An earlier time today still shows HH:mm:ss rather than 刚刚.
        String dateStrClick = "刚刚";
        Date date = getDate(longDate, DATE_LONG_SECOND);
        Date dateNow = new Date(System.currentTimeMillis());
        // Date.getYear counts from 1900, hence the +1900 below, e.g. 115 gives 2015.
        if (date.getYear() < dateNow.getYear()) {
            // 跨年
            dateStrClick = String.valueOf(date.getYear() + 1900);
        } else if (date.getYear() == dateNow.getYear()) {
            // 是同一年
            if (date.getMonth() < dateNow.getMonth()) {
                // 跨月
                SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT_M_D);
                dateStrClick = format.format(date);
            } else if (date.getMonth() == dateNow.getMonth()) {
                if (date.getDate() < dateNow.getDate()) {
                    // 跨日
                    SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT_M_D);
                    dateStrClick = format.format(date);
                } else if (date.getDate() == dateNow.getDate()) {
                    // 是同一天
                    SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT_H_M_S_24);
                    dateStrClick = format.format(date);
                } else {
                    dateStrClick = "刚刚";
                }
            }
        }

        return dateStrClick;
    }

    /**
     * 根据毫秒获取时间字符串(如 03:18)
     */
    public static String getTimeStrByMillsecond(int millSecond) {
        // Integer division drops partial seconds, so anything under 1000 ms returns 00:00.
        int second = millSecond / 1000;
        if (second <= 0) {
            return "00:00";
        }

        // Example: 200000 ms is 200 s, which gives minutes 3 and seconds 20, shown as 03:20. There
        // is no hour field, so 100 minutes or more print with all their digits.
        int minutes = 0;
        if (second / MINUTE_SECOND > 0)
            minutes = second / 60;
        int seconds = second;
        if (minutes > 0)
            seconds = second - (minutes * 60);

        return new StringBuilder()
                .append(minutes >= 10 ? minutes + "" : "0" + minutes).append(":")
                .append(seconds >= 10 ? seconds + "" : "0" + seconds).toString();
    }


    /**
     * 获取评论时间的时间格式<br/>
     * 如 XXXX-XX-XX<br/>
     * 如 刚刚 XX分钟前 XX小时前<br/>
     * 如 11-21 等<br/>
     */
    public static String getCommentTime(long dateLong) {
        long curtime = System.currentTimeMillis();
        long diff = 0;
        Date date = getDate(dateLong, DATE_LONG_SECOND);
        Date dateNow = new Date(System.currentTimeMillis());

        // dateLong is read as seconds here, while diff is in milliseconds. A future timestamp
        // gives a negative diff, which lands in the first branch.
        diff = curtime - dateLong * 1000;


        // Example: a diff of 150000 ms is 150000 / 60000 = 2, which gives 2分钟前.
        if (diff < 60 * 1000) {
            return "刚刚";
        } else if (diff >= MINUTE_SECOND * 1000 && diff < HOUR_SECOND * 1000) {
            diff = diff / (MINUTE_SECOND * 1000);
            return diff + "分钟前";
        } else if (diff >= HOUR_SECOND * 1000 && diff < (24 * HOUR_SECOND * 1000)) {
            diff = diff / (60 * 60 * 1000);
            return diff + "小时前";
        } else if (diff > (24 * HOUR_SECOND * 1000)) {
            // For anything older than a day, the output is MM-dd within the same calendar year and
            // yyyy-MM-dd otherwise.
            if (date.getYear() == dateNow.getYear()) {
                SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT_M_D);
                return format.format(date);
            } else {
                SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT_Y_M_D);
                return format.format(date);
            }
        }
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT_Y_M_D);
        return format.format(date);
    }


    static String format = "yyyy-MM-dd HH:mm:ss";
    /**
     * Parses with the yyyy-MM-dd HH:mm:ss pattern and returns seconds. On any parse exception it
     * prints the trace and returns the current time in seconds.
     */
    public static long date2TimeStamp(String date_str) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            return sdf.parse(date_str).getTime() / 1000;
        } catch (Exception e) {
            e.printStackTrace();
            return System.currentTimeMillis()/1000;
        }
    }

    /**
     * 获取投票时间的时间格式<br/>
     * 如 XXXX-XX-XX<br/>
     * 如 刚刚 XX分钟前 XX小时前<br/>
     * 如 11-21 等
     * @param yearMonthDay 年月日
     * @return String 返回输出时间
     */
    public static String getVoteTime(String yearMonthDay){
        // The string needs a time of day to match the pattern. A date-only string fails to parse,
        // falls back to now, and so shows 刚刚.
        long createDateLong = date2TimeStamp(yearMonthDay);
        return getCommentTime(createDateLong);
    }

    // 根据秒数，获取时间(几天几小时，几小时几分)
    public static String getRemainTime(int time){
        StringBuilder builder = new StringBuilder();
        builder.append("剩余");
        // The names are offset: hour holds leftover minutes, oneHour total hours, day leftover
        // hours and oneDay whole days. Example: 90061 s gives 剩余1天1小时结束.
        int remainSecond = time % MINUTE_SECOND;
        int minutes = time/ MINUTE_SECOND;
        if(minutes > 0){
            int hour = minutes % MINUTE_SECOND;
            int oneHour = minutes / MINUTE_SECOND;
            if(oneHour > 0){
                int day = oneHour % 24;
                int oneDay = oneHour / 24;
                if(oneDay > 0){
                    builder.append(oneDay).append("天").append(day).append("小时结束");
                }else {
                    builder.append(day).append("小时").append(hour).append("分钟结束");
                }
            }else {
                // Under an hour, a leftover second rounds the minutes up, e.g. 61 s gives 剩余0小时2分钟
                // with no 结束 suffix.
                if(remainSecond > 0){
                    builder.append("0小时").append(hour + 1).append("分钟");
                }else {
                    builder.append("0小时").append(hour).append("分钟");
                }
            }
        }else {
            // Anything under 60 s, including zero or a negative value, reports 剩余1分钟结束.
            builder.append("1分钟结束");
        }
        return builder.toString();
    }
}
