package com.lorvidor.lazymelon.commonlib;

import android.database.Cursor;

import java.io.Closeable;

/**
 * Closes streams, readers, channels and cursors, ignoring null and the error a close may throw.
 */
public class IoUtils {

    public static void close(Closeable closeable) {
        closeQuietly(closeable);
    }

    public static void close(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception ignored) {
        }
    }
}
