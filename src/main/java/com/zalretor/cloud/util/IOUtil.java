package com.zalretor.cloud.util;

import java.io.Closeable;

public class IOUtil {

  /**
   * Closes the stream if there is one; a failure to close is ignored.
   */
  public static void closeQuietly(Closeable closeable) {
    if (closeable != null) {
      try {
        closeable.close();
      } catch (Exception ignored) {
      }
    }
  }
}
