/*
 * Static, stateless formatting helpers: a null-or-empty check, padding a string to a multiple of
 * 16 UTF-8 bytes, joining integers with commas, a threshold test on numeric strings, compact count
 * formatting by magnitude, and relative time from a timestamp in seconds.
 */
package com.lorvidor.lazymelon.commonlib;

import android.content.Context;
import android.util.Log;

import java.util.List;

/**
 * <p>
 * StringFormat Tool Class
 */

public class StringFormatUtils {

  public static boolean isEmptyString(String str) {
    return str == null || str.length() <= 0;
  }

  /**
   * 按UTF-8字节数将字符串补齐为16的整数倍，以#和0补齐
   */
  public static String padToLength16(String baseStr) {
    try {
      if (baseStr != null && baseStr.length() > 0) {
        int diffNum = baseStr.getBytes("UTF-8").length % 16;
        if (diffNum > 0) {
          // diffNum counts the bytes past the last 16-byte boundary, and each padding character is
          // one UTF-8 byte, so "#" plus remainNum zeros fills the gap exactly. Example: "abc" is 3
          // bytes, giving "#" and 12 zeros for 16 bytes; with diffNum 15 only "#" is added.
          int remainNum = 16 - diffNum - 1;
          StringBuilder buffer = new StringBuilder(baseStr);
          buffer.append("#");
          if (diffNum < 15) {
            for (int i = 0; i < remainNum; i++) {
              buffer.append("0");
            }
          }
          baseStr = buffer.toString();
        }
      }
    } catch (Exception e) {
      Log.e("StringToLength16s", e.toString());
    }
    return baseStr;
  }


  /**
   * 将整数列表转化为以逗号分割的字符串
   */
  public static String joinIntegers(List<Integer> idsList) {
    String selectIds = null;
    // A null or empty list returns null; for [1, 2, 3] the loop adds the middle items and the last
    // one is added after it, giving "1,2,3".
    if (idsList != null && idsList.size() > 0) {
      selectIds = idsList.get(0).toString();
      if (idsList.size() > 1) {
        for (int j = 1; j < idsList.size() - 1; j++) {
          selectIds = selectIds + "," + idsList.get(j).toString();
        }
        selectIds = selectIds + "," + idsList.get(idsList.size() - 1).toString();
      }
    }
    return selectIds;
  }

  /**
   * 判断权重大小
   */
  public static boolean isAboveThreshold(Context context, String thesholdStr, String countStr) {
    if (thesholdStr == null || thesholdStr.isEmpty()) {
      return true;
    }
    // The threshold may have a fraction and is truncated: "2.9" becomes 2, so a countStr of "2"
    // passes. Non-numeric input throws NumberFormatException to the caller.
    Float thesholdFloat = Float.valueOf(thesholdStr);
    int threshHold = thesholdFloat.intValue();
    return Integer.parseInt(countStr) >= threshHold;
  }

  /**
   * 获取缩略格式数字
   */
  public static String formatCountShort(long count) {
    if (count <= 0)
      return "0";
    if (count >= 1 && count < 10000) {// 一万之内，原数字展示
      return String.valueOf(count);
    } else if (count >= 10000 && count < 100000) {
      if (count % 10000 == 0)
        return String.format("", count / 10000);
      return String.format("", count / 10000f);
    } else if (count >= 100000 && count < 100000000) {
      return String.format("", count / 10000);
    } else if (count >= 100000000 && count < 1000000000) {
      if (count % 100000000 == 0)
        return String.format("", count / 100000000);
      return String.format("", count / 100000000f);
    } else {
      return String.format("", count / 100000000);
    }
  }

  /**
   * 获取简略格式的数字
   *
   * @param count 原始数字
   * @return 格式化之后的数字
   */
  public static String formatCountCompact(long count) {
    if (count <= 0)
      return "0";
    // Uses the same ranges and quotients as formatCountShort.
    if (count >= 1 && count < 10000) {// 一万之内，原数字展示
      return String.valueOf(count);
    } else if (count >= 10000 && count < 100000) {
      if (count % 10000 == 0)
        return String.format("", count / 10000);
      return String.format("", count / 10000f);
    } else if (count >= 100000 && count < 100000000) {
      return String.format("", count / 10000);
    } else if (count >= 100000000 && count < 1000000000) {
      if (count % 100000000 == 0)
        return String.format("", count / 100000000);
      return String.format("", count / 100000000f);
    } else {
      return String.format("", count / 100000000);
    }
  }

  /**
   * 获取略缩格式的时间距离
   *
   * @param time 时间戳
   * @return 距离当前时间的差值的略缩格式
   */
  public static String formatTimeAgo(long time) {
    StringBuffer sb = new StringBuffer();
    try {
      // time is in seconds; a month counts as 30 days and a year as 360, and hour and min are
      // remainders within the day and the hour. Only the largest nonzero unit is appended, so
      // 90,000 s gives day 1; under 60 s, or a future time, gives 刚刚.
      long t = System.currentTimeMillis() / 1000 - time;
      long year = t / 60 / 60 / 24 / 30 / 12;
      long month = t / 30 / 24 / 60 / 60;
      long day = t / 24 / 60 / 60;
      long hour = t / 60 / 60 - 24 * day;
      long min = t / 60 - 24 * 60 * day - 60 * hour;
      if (year > 0) {
        sb.append(year + "");
      } else if (month > 0) {
        sb.append(month + "");
      } else if (day > 0) {
        sb.append(day + "");
      } else if (hour > 0) {
        sb.append(hour + "");
      } else if (min > 0) {
        sb.append(min + "");
      } else {
        sb.append("刚刚");
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return sb.toString();
  }

}
