/*
 * Downloads hot-patch components in the background, checks each against its MD5, and turns them
 * into files ready to load, reporting results to one registered callback. downloadComponents
 * resolves the hot_patch storage folder on a pool thread, then walks the list, creating a
 * directory per name and version and handing each entry to downloadComponent. That method skips
 * entries already on disk with a matching MD5, applying a stored incremental patch where needed.
 * It also drops duplicate in-flight downloads by MD5 and starts a FileDownloader task, whose
 * DownloadListener2 verifies, renames, patches or unzips the result. A shared set of in-flight
 * MD5s decides when onAllFinished fires.
 */
package com.lorvidor.lazymelon.hotpatch;

import android.text.TextUtils;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.lorvidor.lazymelon.commonlib.FileUtils;
import com.lorvidor.lazymelon.commonlib.IoUtils;
import com.lorvidor.lazymelon.commonlib.UiThreadPool;
import com.lorvidor.lazymelon.hotfix.model.PluginInfo;
import com.lorvidor.lazymelon.util.ComponentPatchUtil;
import com.zalretor.android.lib.stone.Stone;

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

public class ComponentDownloader {

    /**
     * Holder idiom: the JVM initializes InstanceHolder on the first getInstance call, so a single
     * instance is created lazily and published safely across threads.
     */
    private static final class InstanceHolder {
        private static ComponentDownloader instance = new ComponentDownloader();
    }

    public static ComponentDownloader getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Assigned on the pool thread at the start of each downloadComponents run and read later when
     * patches are applied.
     */
    private String patchDir;
    /**
     * One listener shared by all downloads; every use checks it for null, and a later setCallback
     * also replaces it for downloads already running.
     */
    private DownloadCallback callback;
    /**
     * Despite its name, it holds MD5 strings, not URLs. An entry is added when a download is
     * accepted and removed when its listener reports completion or error, and every access
     * synchronizes on this set.
     */
    private volatile HashSet<String> downloadingUrls = new HashSet<>();

    public interface DownloadCallback {

        void onComponentReady(PluginInfo componentBean);

        void onProgress(PluginInfo componentBean, int progress);

        void onComponentFailed(PluginInfo componentBean, String message);

        void onAllFinished();
    }

    public void setCallback(DownloadCallback callback) {
        this.callback = callback;
    }

    /**
     * Builds dirPath/fileName and checks its MD5; a missing file yields false because computeMd5
     * returns null for it.
     */
    public static boolean verifyFileInDir(String dirPath, String fileName, String md5) {
        String filePath = dirPath + File.separator + fileName;
        return verifyMd5(new File(filePath), md5);
    }

    public void downloadComponents(List<PluginInfo> componentList) {
        UiThreadPool.getInstance().execute(
                new Runnable() {
                    @Override
                    public void run() {
                        // Resolved inside the task, so patchDir is set on the same thread just
                        // before processComponents and the paths it builds read it.
                        patchDir = Stone.get().obtainFolder("hot_patch")
                                .getStoragePath();

                        processComponents(componentList);
                    }
                }
        );
    }

    private void processComponents(List<PluginInfo> componentList) {
        for (int i = 0; i < componentList.size(); i++) {
            PluginInfo componentInfo = componentList.get(i);

            // Example: patchDir /x/hot_patch, plugin video and version 3 give
            // /x/hot_patch/video/3.
            String componentDir = patchDir + File.separator + componentInfo.getPluginName() +
                    File.separator + componentInfo.getVersion();
            File patchFile = new File(componentDir);
            if (!patchFile.exists()) {
                patchFile.mkdir();
            }
            downloadComponent(componentInfo, componentDir);
        }
    }

    /**
     * Entries with no MD5, no URL, or no dot in the URL are dropped without any callback or log,
     * so they never enter the in-flight set.
     */
    public void downloadComponent(PluginInfo pluginInfo, String componentDir) {
        String url = pluginInfo.getDownloadUrl();
        String md5 = pluginInfo.getMd5();
        if (TextUtils.isEmpty(md5)) {
            return;
        }
        if ((TextUtils.isEmpty(url)) || (url.lastIndexOf(".") < 0)) {
            return;
        }
        // The suffix keeps its dot: a URL ending in /video.zip gives .zip. Any rule other than 1
        // then names the file pluginName.zip, while rule 1 always uses pluginName.patch.
        String fileSuffix = url.substring(url.lastIndexOf("."));

        // 下载规则为 1 时下载的是增量补丁
        String fileName = pluginInfo.getPluginName();
        if (pluginInfo.getDownloadRule() == 1) {
            fileName += ".patch";
        } else {
            fileName += fileSuffix;
        }

        // A file already on disk with the expected MD5 skips the download. For rule 1 the stored
        // patch is applied again, and the callback fires only if applyPatch returns a non-empty
        // path. For any other rule the method returns with no callback.
        if (verifyFileInDir(componentDir, fileName, md5)) {
            HotPatchLogger.reportEvent("component_exists", "", pluginInfo);

            if (pluginInfo.getDownloadRule() == 1) {
                String targetFilePath = componentDir + File.separator + pluginInfo.getPluginName() + ".patch";

                String realTargetPath = ComponentPatchUtil.applyPatch(patchDir, pluginInfo, targetFilePath, fileSuffix);
                pluginInfo.setFilePath(realTargetPath);
                if (callback != null && !TextUtils.isEmpty(realTargetPath)) {
                    callback.onComponentReady(pluginInfo);
                }
            }
            return;
        }
        // Set.add returns false when the same MD5 is already in flight, so a second request for
        // identical content is logged and dropped. The check and the insert sit in one
        // synchronized block, so two threads cannot both start the same download.
        synchronized (downloadingUrls) {
            if (!downloadingUrls.add(md5)) {
                HotPatchLogger.reportEvent("component_down_task_exists", "", pluginInfo);
                return;
            }
        }

        HotPatchLogger.reportEvent("component_down_start", "", pluginInfo);
        // Passing true to setPath treats componentDir as a directory, so the downloader chooses
        // the file name and completed renames the file afterwards. Sync callbacks make the
        // listener run on the downloader's own thread instead of being posted to the UI thread.
        FileDownloader.getImpl().create(url)
            .setPath(componentDir, true)
            .setAutoRetryTimes(3)
            .setCallbackProgressTimes(50)
            .setMinIntervalUpdateSpeed(40)
            .setWifiRequired(false)
            .setSyncCallback(true)
            .setListener(new DownloadListener2(pluginInfo, md5, componentDir, fileSuffix))
            .start();
    }

    /**
     * The componentName field receives the MD5 from downloadComponent. It is both the key removed
     * from the in-flight set and the value the downloaded file is checked against. The constructor
     * adds it to the set again, which changes nothing when downloadComponent has already added it.
     */
    public class DownloadListener2 extends FileDownloadListener {
        private String componentName;
        private String suffix;
        private String targetDir;
        private PluginInfo component;
        private int progressPercent = 0;

        public DownloadListener2(PluginInfo componentBean, String componentName,
                                 String componentDir, String suffix) {
            super();
            this.componentName = componentName;
            this.suffix = suffix;
            this.targetDir = componentDir;
            this.component = componentBean;
            synchronized (downloadingUrls) {
                downloadingUrls.add(componentName);
            }
        }

        @Override
        protected void warn(BaseDownloadTask task) {

        }

        @Override
        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {

        }

        @Override
        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            if (callback != null) {
                int percent = 0;
                if (totalBytes > 0) {
                    // The multiply is done in long so soFarBytes * 100 cannot overflow int on
                    // files over about 21 MB; for example, 5,000,000 of 20,000,000 bytes gives 25.
                    // A total of 0 or less gives 0 and no report.
                    percent = (int) ((long) soFarBytes * 100 / totalBytes);
                }
                int minus = percent - progressPercent;
                // Reports only when the percentage has risen by at least one since the last
                // report, which caps progress calls at about 100 per download.
                if (minus >= 1) {
                    progressPercent = percent;
                    callback.onProgress(component, progressPercent);
                }
            }
        }

        @Override
        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {

        }

        @Override
        protected void completed(BaseDownloadTask task) {
            if (task != null) {

                HotPatchLogger.reportEvent("component_down", "completed", component);

                String targetFilePath = task.getTargetFilePath();
                if (!TextUtils.isEmpty(targetFilePath)) {
                    File zipFile = new File(targetFilePath);
                    if (verifyMd5(zipFile, componentName)) {
                        HotPatchLogger.reportEvent("component_down_md5", "success", component);
                        // md5 校验通过
                        String renamedFilePath = targetDir + File.separator + component.getPluginName()
                                + (component.getDownloadRule() == 1 ? ".patch" : suffix);
                        zipFile.renameTo(new File(renamedFilePath));
                        if (component.getDownloadRule() == 1) {
                            HotPatchLogger.reportEvent("component_down_success", "patch", component);
                            String realTargetPath = ComponentPatchUtil.applyPatch(patchDir, component, renamedFilePath, suffix);

                            component.setFilePath(realTargetPath);
                            if (callback != null && !TextUtils.isEmpty(realTargetPath)) {
                                callback.onComponentReady(component);
                            }

                        } else {
                            // Full downloads are finished only while a callback is set. With none,
                            // the renamed file stays as it is, a zip is not extracted, and no
                            // success is logged.
                            if (callback != null) {
                                component.setFilePath(renamedFilePath);

                                if (suffix.endsWith("zip")) {
                                    if (extractFile(new File(renamedFilePath), targetDir)) {
                                        // After a successful unzip, the component path points at
                                        // targetDir/pluginName instead of at the archive, which
                                        // extractFile has deleted.
                                        component.setFilePath(targetDir + File.separator +
                                                component.getPluginName());
                                        callback.onComponentReady(component);
                                        HotPatchLogger.reportEvent("component_down_success", "full", component);
                                    } else {
                                        deleteFile(targetFilePath);
                                        if (callback != null) {
                                            callback.onComponentFailed(component, "unzip fail");
                                        }

                                        HotPatchLogger.reportEvent("component_down_md5", "unzip fail", component);
                                    }
                                } else {
                                    callback.onComponentReady(component);

                                    HotPatchLogger.reportEvent("component_down_success", "full", component);
                                }
                            }
                        }
                    } else {
                        HotPatchLogger.reportEvent("component_down_md5", "fail", component);
                        deleteFile(targetFilePath);
                        if (callback != null) {
                            callback.onComponentFailed(component, "no complete");
                        }
                    }
                }
            }
            // Runs after every completed call, including a null task, an MD5 mismatch or an unzip
            // failure, so the MD5 leaves the in-flight set on each of these paths.
            onDownloadFinished(componentName);
        }

        @Override
        protected void error(BaseDownloadTask task, Throwable e) {
            if (task != null) {
                // Removes any partial file, reports the failure, and clears the MD5 from the
                // in-flight set before logging the error.
                deleteFile(task.getTargetFilePath());
            }
            if (callback != null) {
                callback.onComponentFailed(component, e.getMessage());
            }
            onDownloadFinished(componentName);

            HotPatchLogger.reportEventWithRemark("component_down", "error", e.getMessage(), component);
        }

    }

    /**
     * The removal and the emptiness check share one lock, so only one finishing download can see
     * the set empty, and the callback is invoked outside the lock. onAllFinished fires whenever
     * the set becomes empty, not once per list.
     */
    private void onDownloadFinished(String componentName) {
        boolean allFinished;
        synchronized (downloadingUrls) {
            downloadingUrls.remove(componentName);
            allFinished = downloadingUrls.size() <= 0;
        }
        if (allFinished && callback != null) {
            callback.onAllFinished();
        }
    }

    private void deleteFile(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }

        File targetFile = new File(filePath);
        if (targetFile.exists()) {
            targetFile.delete();
        }
    }

    /**
     * A null file, a missing or unreadable file, or a null expected MD5 all give false; the hex
     * comparison ignores case.
     */
    public static boolean verifyMd5(File file, String md5) {
        if (file == null) {
            return false;
        }
        String fileMd5 = computeMd5(file);
        if (TextUtils.isEmpty(fileMd5)) {
            return false;
        }
        if (fileMd5.equalsIgnoreCase(md5)) {
            return true;
        }
        return false;
    }

    /**
     * Returns null when the file is missing or unreadable or MD5 is unavailable; otherwise returns
     * 32 lowercase hex digits read in 8 KB chunks.
     */
    public static String computeMd5(File file) {
        if (file == null || !file.exists()) {
            return null;
        }
        MessageDigest messageDigest;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException ignored) {
            return null;
        }
        InputStream is;
        try {
            is = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            IoUtils.closeQuietly((Closeable) null);
            return null;
        }

        byte[] buffer = new byte[8192];
        int read;
        try {
            while ((read = is.read(buffer)) > 0) {
                messageDigest.update(buffer, 0, read);
            }
            byte[] md5Bytes = messageDigest.digest();
            BigInteger bigInt = new BigInteger(1, md5Bytes);
            // Signum 1 keeps the value positive, but toString drops leading zero digits, so a
            // digest starting with byte 0x0a yields only 31 digits. %32s pads it on the left with
            // a space, and replace turns that space into 0.
            return String.format("%32s", bigInt.toString(16))
                    .replace(' ', '0');
        } catch (IOException ignored) {
            return null;
        } finally {
            IoUtils.closeQuietly(is);
        }
    }


    /**
     * Unzips the file into targetDir and, on failure, calls FileUtils.deleteRecursively on
     * targetDir. The archive is deleted whether or not unzipping succeeded, so the caller's
     * renamed path no longer exists afterwards.
     */
    private boolean extractFile(File file, String targetDir) {
        boolean result = FileUtils.unzip(file, targetDir);
        if (!result) {
            File dir2 = new File(targetDir);
            if (dir2.exists()) {
                FileUtils.deleteRecursively(dir2, false);
            }
        }
        if (file != null && file.exists()) {
            file.delete();
        }

        return result;
    }

}
