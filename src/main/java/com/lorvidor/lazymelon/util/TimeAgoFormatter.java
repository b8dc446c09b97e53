package com.lorvidor.lazymelon.util;

import com.zalretor.android.lib.util.DateUtil;

import java.util.Date;

/**
 * How long ago a time was, as comments show it: 刚刚, n分钟前, n小时前, then the date.
 */
public class TimeAgoFormatter {

    public String formatTimeAgo(Date date) {
        return formatTimeAgoFromSeconds(date.getTime() / 1000);
    }

    public static String formatTimeAgoFromSeconds(long seconds) {
        return DateUtil.getCommentTime(seconds);
    }
}
