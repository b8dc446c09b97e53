// Stand-in for the rightpaddle UGC editor module (com.rightpaddle, a company-internal module, not
// published): its logger, writing to the device log.
package com.rightpaddle.other.util;

import android.util.Log;

public class LogUtil {
    public static void debug(String message) {
        Log.d("LogUtil", message);
    }

    public static void error(String message) {
        Log.e("LogUtil", message);
    }
}
