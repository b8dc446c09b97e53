package com.zalretor.android.lib.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date helpers: the formatting of lib.jarvis.DateUtil (whose place this is), plus day strings
 * ("yyyy-MM-dd"), day differences and the parsing of server times ("yyyy-MM-dd HH:mm:ss").
 */
@SuppressWarnings("deprecation")
public class DateUtil extends com.zalretor.android.lib.jarvis.DateUtil {

    /** The local day of a time in milliseconds, as "yyyy-MM-dd". */
    public static String getDateStr(long millis) {
        return new SimpleDateFormat(DATE_FORMAT_Y_M_D).format(new Date(millis));
    }

    /** Days from the day "yyyy-MM-dd" to today: 0 for today, 1 for yesterday; 0 when it does not parse. */
    public static int compareTime(String dateStr) {
        try {
            Date day = new SimpleDateFormat(DATE_FORMAT_Y_M_D).parse(dateStr);
            Calendar today = Calendar.getInstance();
            today.set(Calendar.HOUR_OF_DAY, 0);
            today.set(Calendar.MINUTE, 0);
            today.set(Calendar.SECOND, 0);
            today.set(Calendar.MILLISECOND, 0);
            return (int) Math.round((today.getTimeInMillis() - day.getTime()) / (24d * 60 * 60 * 1000));
        } catch (ParseException | NullPointerException e) {
            return 0;
        }
    }

    /** A server time "yyyy-MM-dd HH:mm:ss" in milliseconds; 0 when it is missing or does not parse. */
    public static long getTimeFromStr(String time) {
        try {
            return new SimpleDateFormat(DATE_FORMAT_Y_M_D_H_M_S_24).parse(time).getTime();
        } catch (ParseException | NullPointerException e) {
            return 0;
        }
    }
}
