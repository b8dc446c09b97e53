package com.zalretor.android.lib.util;

import android.content.Context;

import com.lorvidor.lazymelon.MainApplication;
import com.lorvidor.lazymelon.commonlib.FileUtils;
import com.zalretor.android.lib.stone.Stone;

import java.io.File;
import java.util.Locale;

/**
 * The app's cache on disk: its size for the settings screen, and clearing the cached videos
 * (the video proxy's files in the cache dir and the "video_cache" folder).
 */
public class FileUtil {
    private static final FileUtil instance = new FileUtil();

    public static FileUtil getInstance() {
        return instance;
    }

    /**
     * Size of the internal and external cache dirs and the video folder, in megabytes, as "1.25M".
     */
    public String getTotalCacheSize() throws Exception {
        Context context = MainApplication.getInstance();
        long size = folderSize(context.getCacheDir()) + folderSize(context.getExternalCacheDir())
                + folderSize(videoFolder());
        return String.format(Locale.US, "%.2fM", size / 1024f / 1024f);
    }

    public void clearOldVideoCache() {
        Context context = MainApplication.getInstance();
        FileUtils.deleteRecursively(context.getCacheDir(), false);
        if (context.getExternalCacheDir() != null) {
            FileUtils.deleteRecursively(context.getExternalCacheDir(), false);
        }
        FileUtils.deleteRecursively(videoFolder(), false);
    }

    private File videoFolder() {
        return new File(Stone.get().obtainFolder("video_cache").getStoragePath());
    }

    private long folderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        File[] children = file.listFiles();
        if (children == null) {
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += folderSize(child);
        }
        return size;
    }
}
