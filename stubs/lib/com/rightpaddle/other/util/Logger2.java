// Stand-in for the rightpaddle UGC editor module (com.rightpaddle, a company-internal module, not
// published): its logger, writing to the device log.
package com.rightpaddle.other.util;

import android.util.Log;

public class Logger2 {
    public static void log(String message) {
        Log.d("Logger2", message);
    }
}
