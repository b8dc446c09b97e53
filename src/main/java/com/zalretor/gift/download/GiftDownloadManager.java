/*
 * Downloads files from a list of items into one folder, stored under their MD5 plus an extension.
 * Items are skipped when their verified file already exists or when a download for the same MD5 is
 * still running. The set of pending MD5s is shared between the download loop and each task's
 * listener: an MD5 is added when its listener is built and removed when the task completes or
 * fails. Finished files are checked against their MD5 and then renamed or deleted.
 */
package com.zalretor.gift.download;

import android.os.Environment;
import android.text.TextUtils;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.lorvidor.lazymelon.commonlib.IoUtils;
import com.lorvidor.lazymelon.commonlib.UiThreadPool;
import com.lorvidor.lazymelon.commonlib.V8Log;
import com.zalretor.gift.network.entity.DownloadItem;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;
import java.util.List;

public class GiftDownloadManager {
    /**
     * Lower-cased MD5s of downloads that have started but not yet completed or failed.
     */
    private volatile HashSet<String> pendingMd5s = new HashSet<>();

    /**
     * The instance is created when getInstance first loads this holder class.
     */
    private static final class Holder {
        private static GiftDownloadManager instance = new GiftDownloadManager();
    }

    public static GiftDownloadManager getInstance() {
        return Holder.instance;
    }

    /**
     * Returns false for a null file or one whose digest cannot be computed, and true on a
     * case-insensitive match. On a mismatch the file is deleted, so a corrupt copy is fetched
     * again on the next pass.
     */
    public static boolean verifyFileMd5(File file, String expectedMd5) {
        if (file == null) {
            return false;
        }
        String actualMd5 = computeMd5(file);
        if (TextUtils.isEmpty(actualMd5)) {
            return false;
        }
        if (actualMd5.equalsIgnoreCase(expectedMd5)) {
            return true;
        }
        if (file.exists()) {
            file.delete();
            return false;
        }
        return false;
    }

    /**
     * The two parts are joined with nothing in between, so folderPath must already end with a
     * separator, as downloadItems ensures.
     */
    public static boolean verifyFile(String folderPath, String fileName, String expectedMd5) {
        String filePath = folderPath + fileName;
        File file = new File(filePath);
        return verifyFileMd5(file, expectedMd5);
    }

    /**
     * The work runs on the UiThreadPool executor instead of the caller's thread, because verifying
     * existing files reads each of them in full.
     */
    public void downloadAll(List<DownloadItem> items, String path, String ext) {
        UiThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                downloadItems(items, path, ext);
            }
        });
    }

    private void downloadItems(List<DownloadItem> items, String path, String ext) {
        String folderPath;
        // With no path given, files go to the root of external storage; a given path gets a
        // trailing separator if it lacks one.
        if (TextUtils.isEmpty(path)) {
            folderPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
        } else {
            if (!path.endsWith(File.separator)) {
                path += File.separator;
            }
            folderPath = path;
        }
        final String extension = ext;
        for (int i = 0; i < items.size(); i++) {
            DownloadItem item = items.get(i);
            String url = item.getUrl();
            String md5 = item.getMd5();
            // An item is skipped when its MD5 or URL is missing, when the URL does not end with
            // the extension (e.g. ext ".mp4" and a URL ending ".png"), when a matching file is
            // already stored, or when the same MD5 is pending. The check on the stored file also
            // deletes it when the digest does not match.
            if (TextUtils.isEmpty(md5) || TextUtils.isEmpty(url) || !url.endsWith(extension)
                    || verifyFile(folderPath, md5 + extension, md5)
                    || pendingMd5s.contains(md5.toLowerCase())) {
                continue;
            }

            // The true flag tells FileDownloader the path is a directory, so it picks the file
            // name; failed attempts are retried up to 3 times.
            BaseDownloadTask downloadTask = FileDownloader.getImpl()
                    .create(url)
                    .setPath(folderPath, true)
                    .setAutoRetryTimes(3)
                    .setCallbackProgressTimes(30)
                    .setMinIntervalUpdateSpeed(40)
                    .setWifiRequired(false)
                    .setListener(new DownloadTaskListener(md5.toLowerCase(), folderPath, extension));
            downloadTask.start();
        }
    }

    /**
     * Building the listener marks its MD5 as pending, so the mark exists before start() is called.
     */
    class DownloadTaskListener extends FileDownloadListener {
        private String md5;
        private String suffix;
        private String dirPath;

        public DownloadTaskListener(String md5, String dirPath, String suffix) {
            this.md5 = md5;
            this.suffix = suffix;
            this.dirPath = dirPath;
            pendingMd5s.add(md5);
        }

        @Override
        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {

        }

        @Override
        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {

        }

        @Override
        protected void completed(BaseDownloadTask task) {
            if (task != null) {
                String path = task.getTargetFilePath();
                if (!TextUtils.isEmpty(path)) {
                    File file = new File(path);
                    if (verifyFileMd5(file, md5)) {
                        // Verified files take their final MD5-plus-extension name, which the skip
                        // check in downloadItems looks for.
                        file.renameTo(new File(dirPath + File.separator + md5 + suffix));
                    } else {
                        deleteFile(path);
                    }
                }
            }
            // The MD5 is cleared whether or not verification passed, so a failed file can be
            // requested again.
            pendingMd5s.remove(md5);
        }

        @Override
        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        }

        @Override
        protected void error(BaseDownloadTask task, Throwable e) {
            if (task != null) {
                // The partial file is removed so no unverified data remains at the target path.
                deleteFile(task.getTargetFilePath());
            }
            pendingMd5s.remove(md5);
        }

        @Override
        protected void warn(BaseDownloadTask task) {
        }
    }

    /**
     * Returns null for a missing file, when no MD5 provider exists, when the file cannot be
     * opened, or when a read fails. Otherwise it returns the digest as lowercase hex.
     */
    public static String computeMd5(File file) {
        if (file == null || !file.exists()) {
            return null;
        }
        MessageDigest digest = null;
        InputStream in = null;
        byte[] buffer = new byte[8192];
        int len;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            V8Log.logErrorWithThrowable("DownloadManager", "Exception while getting digest", e);
            return null;
        }
        try {
            in = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            V8Log.logErrorWithThrowable("DownloadManager", "Exception while getting FileInputStream", e);
            IoUtils.closeQuietly((Closeable) null);
            return null;
        }
        try {
            while ((len = in.read(buffer)) > 0) {
                //该对象通过使用 update（）方法处理数据
                digest.update(buffer, 0, len);
            }
            byte[] md5Bytes = digest.digest();
            BigInteger bigInt = new BigInteger(1, md5Bytes);
            // BigInteger drops leading zeros, so the hex string is padded back to 32 characters,
            // e.g. a 31-character value gains one leading '0'.
            return String.format("%32s", bigInt.toString(16)).replace(' ', '0');
        } catch (IOException e) {
            return null;
        } finally {
            IoUtils.closeQuietly(in);
        }
    }

    private void deleteFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
    }

}
