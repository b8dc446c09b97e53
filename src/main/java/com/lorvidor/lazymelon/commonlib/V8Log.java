/*
 * Thin wrapper over android.util.Log, gated by the static isLoggable flag. Each method returns
 * Log's result, or -1 when suppressed by the flag or a null message. The error overloads also let
 * through only four fixed tags and return 0 for any other tag before isLoggable is checked. The
 * varargs overloads join their arguments into one message.
 */
package com.lorvidor.lazymelon.commonlib;

import android.text.TextUtils;
import android.util.Log;

public class V8Log {

    private static String logTag = "V8 Log";

    public static boolean isLoggable;

    /**
     * A call with a single String argument binds to this overload rather than the varargs one,
     * because Java prefers the non-varargs match.
     */
    public static int logDebug(String tag, String msg) {
        if (isLoggable && msg != null) {
            return printDebug(tag, msg);
        }
        return -1;
    }

    /** Logs any value at debug level, as its string. */
    public static int debug(String tag, Object msg) {
        return logDebug(tag, String.valueOf(msg));
    }

    /** Logs at info level. */
    public static int log(String tag, String msg) {
        return logInfo(tag, msg);
    }

    public static int logInfo(String tag, String msg) {
        if (isLoggable && msg != null) {
            return printInfo(tag, msg);
        }
        return -1;
    }

    public static int logError(String tag, String msg) {
        // The tag filter runs first, so other tags return 0 even while isLoggable is true; a null
        // tag never matches.
        if (!TextUtils.equals(tag, "MQTT处理")
                && !TextUtils.equals(tag, "信息pong")
                && !TextUtils.equals(tag, "信息ping")
                && !TextUtils.equals(tag, "信息数据pong成功")) {
            return 0;
        }
        if (isLoggable && msg != null) {
            return printError(tag, msg);
        }
        return -1;
    }

    /**
     * Unlike the String overload, there is no null check: null arguments are dropped by joinArgs,
     * and a null array logs "".
     */
    public static int logDebug(String tag, Object... args) {
        if (isLoggable) {
            String msg = joinArgs(args);
            return printDebug(tag, msg);
        }
        return -1;
    }

    public static int logInfo(String tag, Object... args) {
        if (isLoggable) {
            String msg = joinArgs(args);
            return printInfo(tag, msg);
        }
        return -1;
    }


    public static int logError(String tag, Object... args) {
        if (!TextUtils.equals(tag, "MQTT处理")
                && !TextUtils.equals(tag, "信息pong")
                && !TextUtils.equals(tag, "信息ping")
                && !TextUtils.equals(tag, "信息数据pong成功")) {
            return 0;
        }
        if (isLoggable) {
            String msg = joinArgs(args);
            return printError(tag, msg);
        }
        return -1;
    }

    /**
     * Concatenates non-null args without separators, so ("a", null, 3) gives "a3"; a null or empty
     * array gives "".
     */
    private static String joinArgs(Object... args) {
        String msg = "";
        if (args != null && args.length > 0) {
            StringBuilder builder = new StringBuilder();
            for (Object arg : args) {
                if (arg != null) {
                    builder.append(arg.toString());
                }
            }
            msg = builder.toString();
        }
        return msg;
    }

    public static int logErrorWithThrowable(String tag, String msg, Throwable tr) {
        if (isLoggable && msg != null) {
            return printErrorWithThrowable(tag, msg, tr);
        }
        return -1;
    }


    private static int printDebug(String tag, String msg) {
        return Log.d(tag, msg);
    }

    private static int printInfo(String tag, String msg) {
        return Log.i(tag, msg);
    }

    private static int printError(String tag, String msg) {
        return Log.e(tag, msg);
    }

    private static int printErrorWithThrowable(String tag, String msg, Throwable tr) {
        return Log.e(tag, msg, tr);
    }
}
