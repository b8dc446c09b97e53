/*
 * Reports total device RAM in bytes. On API 16 and later it comes from ActivityManager; otherwise
 * it is parsed from the MemTotal line of /proc/meminfo. -1 is returned when the file cannot be
 * opened or read.
 */
package com.lorvidor.lazymelon.commonlib;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import java.io.FileInputStream;
import java.io.IOException;

public class MemoryUtils {

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static synchronized long getTotalMemory(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
            ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
            return info.totalMem;
        }

        long totalBytes = -1L;

        try {
            FileInputStream input = new FileInputStream("/proc/meminfo");
            try {
                int totalMem = parseMemInfoField("MemTotal", input);
                // MemTotal is in kB, and the long literal keeps the product out of int range;
                // 3000000 kB becomes 3072000000 bytes, which is above Integer.MAX_VALUE.
                totalBytes = totalMem * 1024L;
            } finally {
                IoUtils.close(input);
            }
        } catch (IOException e) {
        }

        return totalBytes;
    }

    /**
     * Reads only the first 1024 bytes and looks for fieldName at the start of a line, meaning
     * offset 0 or just after byte 10. On a full match, parseFirstNumber scans from the last
     * matched byte. Returns -1 if the name is absent or if reading or parsing fails.
     */
    private static int parseMemInfoField(String fieldName, FileInputStream fileInputStream) {
        byte[] buffer = new byte[1024];

        try {
            int len = fileInputStream.read(buffer);
            for (int i = 0; i < len; i++) {
                // Only match field names at the start of a line
                if (buffer[i] == (byte) 10 || i == 0) {
                    if (buffer[i] == (byte) 10) {
                        i++;
                    }

                    for (int j = i; j < len; j++) {
                        if (buffer[j] != fieldName.charAt(j - i)) {
                            break;
                        }
                        // Returning as soon as j - i reaches the name's last index keeps charAt
                        // within the name.
                        if (j - i == fieldName.length() - 1) {
                            return parseFirstNumber(buffer, j);
                        }
                    }
                }
            }

        } catch (IOException e) {
        } catch (NumberFormatException e) {
        }

        return -1;
    }

    /**
     * Skips to the first digit before the next newline and parses that digit run; for "MemTotal:
     * 3000000 kB" it yields 3000000, and it gives -1 if the line has no digits.
     */
    private static int parseFirstNumber(byte[] bytes, int start) {
        int index = start;
        while (index < bytes.length && bytes[index] != 10) {
            if (Character.isDigit(bytes[index])) {
                int numberStart = index++;
                while (index < bytes.length && Character.isDigit(bytes[index])) {
                    index++;
                }
                return Integer.parseInt(new String(bytes, 0, numberStart, index - numberStart));
            }
            index++;
        }
        return -1;
    }
}
