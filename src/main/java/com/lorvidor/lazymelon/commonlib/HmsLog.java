/*
 * Sends debug, info and error messages under the tag "HMSAgent", each prefixed with a caller trail
 * taken from the current thread's stack and ended with a newline. A message goes to the static
 * logger when it is non-null, otherwise to android.util.Log at the matching level.
 */
package com.lorvidor.lazymelon.commonlib;

import android.util.Log;

public final class HmsLog {
    private static LogPrinter logger = null;

    public interface LogPrinter {
        public void debug(String tag, String msg);

        public void info(String tag, String msg);

        public void error(String tag, String msg);
    }

    public static void logDebug(String msg) {
        StringBuilder sb = new StringBuilder();
        appendCallerInfo(sb);
        sb.append(msg);
        String innerMsg = sb.toString();
        if (logger != null) {
            logger.debug("HMSAgent", innerMsg);
        } else {
            Log.d("HMSAgent", innerMsg);
        }
    }

    public static void logInfo(String msg) {
        StringBuilder sb = new StringBuilder();
        appendCallerInfo(sb);
        sb.append(msg);
        String innerMsg = sb.toString();
        if (logger != null) {
            logger.info("HMSAgent", innerMsg);
        } else {
            Log.i("HMSAgent", innerMsg);
        }
    }

    public static void logError(String msg) {
        StringBuilder sb = new StringBuilder();
        appendCallerInfo(sb);
        sb.append(msg);
        String innerMsg = sb.toString();
        if (logger != null) {
            logger.error("HMSAgent", innerMsg);
        } else {
            Log.e("HMSAgent", innerMsg);
        }
    }

    /**
     * Writes frames from index min(length-1, 6) down to 4 as Name(line)->, then frame 4's method
     * name, then a newline; with 10 frames this gives something like A(12)->B(30)->C(7)->run. A
     * stack of four or fewer frames yields only the newline.
     */
    private static void appendCallerInfo(StringBuilder sb) {
        StackTraceElement[] sts = Thread.currentThread().getStackTrace();
        if (sts != null && sts.length > 4) {
            int traceIndex = Math.min(sts.length - 1, 6);
            for (int i = traceIndex; i >= 4; i--) {
                if (sts[i] != null) {
                    String sfileName = sts[i].getFileName();
                    if (sfileName != null) {
                        // Cuts the file name at its first dot, so Foo.java becomes Foo; a null
                        // name is appended as "null".
                        int index = sfileName.indexOf('.');
                        if (index > 0)
                            sfileName = sfileName.substring(0, index);
                    }
                    sb.append(sfileName);
                    sb.append('(');
                    sb.append(sts[i].getLineNumber());
                    sb.append(")");
                    sb.append("->");
                }
            }
            sb.append(sts[4].getMethodName());
        }
        sb.append('\n');
    }
}
