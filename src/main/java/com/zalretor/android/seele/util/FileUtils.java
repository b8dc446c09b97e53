/*
 * File helpers for the plugin directories: copyFile copies one file whole through a memory-mapped
 * read, and deleteFile removes a directory tree bottom-up.
 */
package com.zalretor.android.seele.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

public final class FileUtils {

    /**
     * Errors are printed and not rethrown; false tells the caller that the copy failed.
     */
    public static boolean copyFile(File source, File dest) {
        FileInputStream inInputStream = null;
        FileOutputStream inOutputStream = null;
        try {
            if (!dest.exists()) {
                dest.createNewFile();
            }
            inInputStream = new FileInputStream(source);
            inOutputStream = new FileOutputStream(dest);
            FileChannel inChannel = inInputStream.getChannel();
            FileChannel outChannel = inOutputStream.getChannel();
            // The whole source, from offset 0 to its size, is mapped read-only and passed to a
            // single write.
            MappedByteBuffer buffer = inChannel.map(FileChannel.MapMode.READ_ONLY, 0, inChannel.size());
            outChannel.write(buffer);
            // Both streams are closed again in finally; a second close on these streams has no
            // further effect.
            inInputStream.close();
            inOutputStream.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (inInputStream != null) {
                    inInputStream.close();
                }
                if (inOutputStream != null) {
                    inOutputStream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void deleteFile(File file) {
        deleteRecursively(file);
    }

    /**
     * Only directories are removed: a null, missing or plain-file argument is left as it is.
     */
    private static void deleteRecursively(File file) {
        if (file == null) {
            return;
        }
        if (!file.exists()) {
            return;
        }
        if (!file.isDirectory()) {
            return;
        }
        for (File f : file.listFiles()) {
            if (f.isFile()) {
                f.delete();
            } else if (f.isDirectory()) {
                deleteRecursively(f);
            }
        }
        // The directory goes last, once its entries are gone, since File.delete does not remove a
        // non-empty directory.
        file.delete();
    }
}
