/*
 * Turns a throwable's printed stack trace into a String by printing it into an in-memory byte
 * stream. An Exception argument selects the second overload, as the more specific match, and any
 * other Throwable uses the first.
 */
package com.lorvidor.lazymelon.commonlib;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

public class StackTraceUtil {

    public static String getStackTraceString(Throwable throwable) {

        ByteArrayOutputStream baos = null;
        PrintStream ps = null;
        String errContent = "";

        try {
            baos = new ByteArrayOutputStream();
            ps = new PrintStream(baos);
            throwable.printStackTrace(ps);
            // Decodes with the platform default charset. If printing threw first, the empty string
            // stays the result.
            errContent = baos.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(baos);
            IoUtils.closeQuietly(ps);
        }

        return errContent;
    }

    public static String getStackTraceString(Exception e) {
        String errContent = "";

        ByteArrayOutputStream baos = null;
        try {
            baos = new ByteArrayOutputStream();
            e.printStackTrace(new PrintStream(baos));
            errContent = baos.toString();
            // Closing a ByteArrayOutputStream has no effect, so the later close in finally changes
            // nothing.
            baos.close();
        } catch (Exception ex) {
            // 失败时返回已获取的内容
        } finally {
            IoUtils.closeQuietly(baos);
        }

        return errContent;
    }
}
