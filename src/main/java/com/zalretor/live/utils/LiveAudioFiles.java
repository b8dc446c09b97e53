/*
 * Downloads files into a folder obtained from the storage library and unpacks zip archives there.
 * Each download method builds a target path in that folder and wraps a FileDownloader task in a
 * Single. The task's completed or error callback becomes onSuccess with the absolute path, or
 * onError. The verified variant also checks the downloaded file's MD5 before succeeding. unzipTo
 * extracts an archive into a directory and refuses entries that would land outside it, and
 * unzipAsync runs it on the io scheduler and hands the boolean result to a consumer.
 */
package com.zalretor.live.utils;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadLargeFileListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.lorvidor.lazymelon.commonlib.FileUtils;
import com.lorvidor.lazymelon.commonlib.IoUtils;
import com.zalretor.android.lib.stone.Folder;
import com.zalretor.android.lib.stone.Stone;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Desc : Live audio files
 */
public class LiveAudioFiles {
    /**
     * Shared by every method here; the folder is obtained once when the class loads, and
     * getAudioDir and getSourceDir read its storage path.
     */
    private static Folder audioFolder = Stone.get().obtainFolder("live_audio");

    /**
     * The file is named key plus ".amr", so key "42" gives "42.amr" in the audio folder. The
     * download starts only when the Single is subscribed, and each subscription creates and starts
     * a new task for the same path.
     */
    public static Single<String> downloadAudio(final String url, String key) {
        final File file = new File(audioFolder.getStoragePath(), key + ".amr");
        return Single.create(new SingleOnSubscribe<String>() {
            @Override
            public void subscribe(final SingleEmitter<String> emitter) throws Exception {
                FileDownloader.getImpl().create(url)
                              .setPath(file.getAbsolutePath())
                              .setListener(new FileDownloadLargeFileListener() {
                                  @Override
                                  protected void pending(BaseDownloadTask task, long soFarBytes, long totalBytes) {

                                  }

                                  @Override
                                  protected void progress(BaseDownloadTask task, long soFarBytes, long totalBytes) {

                                  }

                                  @Override
                                  protected void completed(BaseDownloadTask task) {
                                      // A completed callback alone is not enough: if the file is
                                      // missing, the same error path is taken, so the Single ends
                                      // with onError instead of a path.
                                      if (file.exists()) emitter.onSuccess(file.getAbsolutePath());
                                      else error(task, new RuntimeException("download error !"));
                                  }

                                  @Override
                                  protected void paused(BaseDownloadTask task, long soFarBytes, long totalBytes) {

                                  }

                                  @Override
                                  protected void error(BaseDownloadTask task, Throwable e) {
                                      // Forwards the downloader's failure unchanged; the pending,
                                      // progress, paused and warn callbacks are left empty, so
                                      // subscribers see only the final outcome.
                                      emitter.onError(e);
                                  }

                                  @Override
                                  protected void connected(BaseDownloadTask task, String etag, boolean isContinue, long soFarBytes, long totalBytes) {
                                      super.connected(task, etag, isContinue, soFarBytes, totalBytes);
                                  }

                                  @Override
                                  protected void warn(BaseDownloadTask task) {

                                  }
                              })
                              .start();
            }
        });
    }

    /**
     * The file is named after the expected MD5 plus the given suffix, e.g. md5 "ab12" and suffix
     * ".zip" give "ab12.zip". Three automatic retries are requested, and the task may run on any
     * network type.
     */
    public static Single<String> downloadVerifiedFile(final String url, final String md5, String suffix) {
        final File file = new File(audioFolder.getStoragePath(), md5 + suffix);
        return Single.create(new SingleOnSubscribe<String>() {
            @Override
            public void subscribe(final SingleEmitter<String> emitter) throws Exception {
                FileDownloader.getImpl().create(url)
                              .setPath(file.getAbsolutePath())
                              .setAutoRetryTimes(3)
                              .setWifiRequired(false)
                              .setListener(new FileDownloadLargeFileListener() {
                                  @Override
                                  protected void pending(BaseDownloadTask task, long soFarBytes, long totalBytes) {

                                  }

                                  @Override
                                  protected void progress(BaseDownloadTask task, long soFarBytes, long totalBytes) {

                                  }

                                  @Override
                                  protected void completed(BaseDownloadTask task) {
                                      // Succeeds only if the file exists and FileUtils.readFileMd5
                                      // returns a string equal to the md5 argument. The comparison
                                      // is an exact String.equals, so letter case must match;
                                      // otherwise the file is reported through error().
                                      if (file.exists()
                                          && FileUtils.readFileMd5(file).equals(md5)) emitter.onSuccess(file.getAbsolutePath());
                                      else error(task, new RuntimeException("download error !"));
                                  }

                                  @Override
                                  protected void paused(BaseDownloadTask task, long soFarBytes, long totalBytes) {

                                  }

                                  @Override
                                  protected void error(BaseDownloadTask task, Throwable e) {
                                      emitter.onError(e);
                                  }

                                  @Override
                                  protected void connected(BaseDownloadTask task, String etag, boolean isContinue, long soFarBytes, long totalBytes) {
                                      super.connected(task, etag, isContinue, soFarBytes, totalBytes);
                                  }

                                  @Override
                                  protected void warn(BaseDownloadTask task) {

                                  }
                              })
                              .start();
            }
        });
    }

    /**
     * async uncompress file
     *
     * @param source   zip file
     * @param ignored  not used
     * @param dest     target directory
     * @param consumer receives whether the unzip succeeded
     */
    public static void unzipAsync(final File source, String ignored, final String dest, Consumer<Boolean> consumer) {
        // Single.just(1) only supplies a trigger value. The map does the work on an io thread, and
        // because there is no observeOn the consumer is also called on that thread. unzipTo
        // catches its own exceptions, so the consumer receives false rather than an error.
        Single.just(1).map(new Function<Integer, Boolean>() {
            @Override
            public Boolean apply(Integer integer) throws Exception {
                return unzipTo(source, dest);
            }
        }).subscribeOn(Schedulers.io()).subscribe(consumer);
    }

    /**
     * Returns true only when every entry was written; any exception, including an entry resolving
     * outside dest, makes it return false. Entries extracted before the failure remain on disk,
     * and the ZipFile is closed in the finally block in both cases.
     */
    public static boolean unzipTo(File source, String dest) {
        Enumeration fileEntries;
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(source);
            // Base directory for the containment checks below; each entry's target is built as
            // dest + "/" + entry name and compared against it.
            File base = new File(dest + "/");
            fileEntries = zipFile.entries();
            // 迭代ZIP包里面所有的实体。
            while (fileEntries.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) fileEntries.nextElement();
                // 实体是文件夹
                if (entry.isDirectory()) {
                    String path = dest + "/" + entry.getName();
                    File directory = new File(path);
                    // Directory entries are checked too, so a name such as "../x/" fails before
                    // mkdirs can create anything outside dest.
                    if (!isInside(base, directory)) {
                        throw new IOException("entry outside target directory: " + entry.getName());
                    }
                    directory.mkdirs();
                    continue;
                }
                // 实体是文件
                File file = new File(dest + "/" + entry.getName());
                if (!isInside(base, file)) {
                    throw new IOException("entry outside target directory: " + entry.getName());
                }
                // Parent folders are created here for files whose directory entry is absent from
                // the archive or comes after them.
                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }
                file.createNewFile();
                // 获取文件的输入流对象
                InputStream in = zipFile.getInputStream(entry);
                try {
                    FileOutputStream out = new FileOutputStream(file);
                    try {
                        int count;
                        byte[] buffer = new byte[1024];
                        // Copies in 1024-byte chunks until read returns -1; the inner and outer
                        // finally blocks close the output and input streams even when a write
                        // fails.
                        while ((count = in.read(buffer)) != -1) {
                            out.write(buffer, 0, count);
                        }
                    } finally {
                        IoUtils.closeQuietly(out);
                    }
                } finally {
                    IoUtils.closeQuietly(in);
                }
            }
        } catch (Exception e) {
            return false;
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    /**
     * Compares canonical paths, so ".." segments and symbolic links are resolved first. The
     * separator is appended to the base so that a sibling sharing a prefix is rejected: with base
     * /d/out, both /d/out/a and /d/out itself pass, but /d/outer does not.
     */
    private static boolean isInside(File base, File file) throws IOException {
        String basePath = base.getCanonicalPath();
        String path = file.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return path.equals(basePath) || path.startsWith(prefix);
    }

    public static String getAudioDir() {
        return audioFolder.getStoragePath();
    }

    public static String getSourceDir() {
        // Appends "/source/" to the audio folder path, trailing slash included, so callers can add
        // a file name directly.
        return getAudioDir() + "/source/";
    }
}
