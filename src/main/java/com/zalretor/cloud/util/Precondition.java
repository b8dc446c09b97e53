package com.zalretor.cloud.util;

public class Precondition {

  /**
   * True for any object but null; text must also hold more than white space.
   */
  public static boolean isNotBlank(Object obj) {
    if (obj == null) {
      return false;
    }
    if (obj instanceof CharSequence) {
      return obj.toString().trim().length() > 0;
    }
    return true;
  }
}
