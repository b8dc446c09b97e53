package com.zalretor.android.lib.util;

import android.text.TextUtils;

/**
 * Counts shown to users and short texts. Counts from 10000 on read as 万 (one decimal, ".0"
 * dropped), from 100000000 on as 亿.
 */
public class StringUtil {

    public static boolean isEmpty(String s) {
        return TextUtils.isEmpty(s);
    }

    public static String formatLargeNum(long num) {
        if (num < 10000) {
            return String.valueOf(num);
        }
        if (num < 100000000) {
            return oneDecimal(num / 10000d) + "万";
        }
        return oneDecimal(num / 100000000d) + "亿";
    }

    public static String formatCommentNum(long num) {
        return formatLargeNum(num);
    }

    public static String formatBarLargeNum(long num) {
        return formatLargeNum(num);
    }

    private static String oneDecimal(double value) {
        long tenths = (long) (value * 10);
        return tenths % 10 == 0 ? String.valueOf(tenths / 10) : (tenths / 10) + "." + (tenths % 10);
    }

    /** The first maxLength characters and "..." when the text is longer; null reads as "". */
    public static String subNickName(String name, int maxLength) {
        if (name == null) {
            return "";
        }
        return name.length() > maxLength ? name.substring(0, maxLength) + "..." : name;
    }
}
