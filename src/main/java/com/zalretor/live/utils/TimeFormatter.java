/*
 * Formats a count of seconds as HH:mm:ss; subtracting the default zone's raw offset cancels the
 * formatter's own shift, so 3661 gives 01:01:01.
 */
package com.zalretor.live.utils;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class TimeFormatter {

    public static String TIME_PATTERN = "HH:mm:ss";

    public static String formatTime(long time) {

        time *= 1000;
        time -= TimeZone.getDefault().getRawOffset();

        SimpleDateFormat formatter = new SimpleDateFormat(TIME_PATTERN);
        return formatter.format(time);
    }
}
