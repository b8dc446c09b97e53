/*
 * Builds the file locations the app uses under its external cache directory: a fixed cover image,
 * the ASS image, script and video directories, and per-source file names derived from the source
 * path's hash code, so the same path always maps to the same cache file. The directory getters for
 * ASS images, scripts and videos create their directory when it is missing; the thumbs path and
 * cover file do not. Two helpers sit beside these: one formats a millisecond count as seconds and
 * milliseconds, and one overwrites a file with text.
 */
package uhuh.ugc.shark;

import android.content.Context;
import android.util.Log;

import com.lorvidor.lazymelon.commonlib.IoUtils;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CacheFiles {
    /**
     * Gives the decimal absolute value of String.hashCode, so equal paths always give the same
     * name, while two different paths can still share one.
     */
    public static String hashName(String path) {
        return "" + Math.abs(path.hashCode());
    }

    /**
     * Fixed name, so each call returns the same file and a new cover replaces the old one; the
     * cache directory itself is not created here.
     */
    public static File getCoverFile(Context context) {
        return new File(context.getExternalCacheDir(), "shark_cover.jpg");
    }

    /**
     * Creates the directory, including missing parents, before returning it, so callers can write
     * into it straight away.
     */
    public static File getAssImageDir(Context context) {
        File assDir = new File(context.getExternalCacheDir(), "ass_img");
        if (!assDir.exists()) {
            assDir.mkdirs();
        }
        return assDir;
    }

    public static File getScriptDir(Context context) {
        File scriptDir = new File(context.getExternalCacheDir(), "script");
        if (!scriptDir.exists()) {
            scriptDir.mkdirs();
        }

        return scriptDir;
    }

    /**
     * The prefixes "shark_", "shark_fork_" and "shark_fork_fork_" in this and the next two methods
     * keep three outputs for the same asset apart inside the shared video directory.
     */
    public static File getVideoCacheFile(Context context, String assetPath) {
        File videoCacheDir = new File(context.getExternalCacheDir(), "video");
        if (!videoCacheDir.exists()) {
            videoCacheDir.mkdirs();
        }

        String cacheFileName = "shark_" + Math.abs(assetPath.hashCode()) + ".mp4";
        File cacheFile = new File(videoCacheDir, cacheFileName);
        Log.i("ugc", "cache file = " + cacheFile.getAbsolutePath());

        return cacheFile;
    }

    public static File getForkVideoCacheFile(Context context, String assetPath) {
        File videoCacheDir = new File(context.getExternalCacheDir(), "video");
        if (!videoCacheDir.exists()) {
            videoCacheDir.mkdirs();
        }

        String cacheFileName = "shark_fork_" + Math.abs(assetPath.hashCode()) + ".mp4";
        File cacheFile = new File(videoCacheDir, cacheFileName);
        Log.i("ugc", "cache file = " + cacheFile.getAbsolutePath());

        return cacheFile;
    }

    public static File getForkForkVideoCacheFile(Context context, String assetPath) {
        File videoCacheDir = new File(context.getExternalCacheDir(), "video");
        if (!videoCacheDir.exists()) {
            videoCacheDir.mkdirs();
        }

        String cacheFileName = "shark_fork_fork_" + Math.abs(assetPath.hashCode()) + ".mp4";
        File cacheFile = new File(videoCacheDir, cacheFileName);
        Log.i("ugc", "cache file = " + cacheFile.getAbsolutePath());

        return cacheFile;
    }

    /**
     * Returns only the path; unlike the other directory getters, it does not create the directory.
     */
    public static String getThumbsDirPath(Context context) {
        File thumbPath = new File(context.getExternalCacheDir(), "thumbs");
        return thumbPath.getAbsolutePath();
    }

    /**
     * The script is named by the video path's hash, so building it again for the same video
     * rewrites the same file; getScriptDir creates the directory first.
     */
    public static File getScriptFile(Context context, String videoPath) {
        String cmdFileName = Math.abs(videoPath.hashCode()) + ".sh";
        return new File(CacheFiles.getScriptDir(context), cmdFileName);
    }

    /**
     * Treats curTime as milliseconds since the epoch and keeps only the seconds-within-minute and
     * millisecond fields, so 1500 gives "01:500" and 61000 wraps to "01:00".
     */
    public static String formatTime(int curTime) {
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.setTime(new Date(curTime));
        Date date = mCalendar.getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("ss:SS", Locale.getDefault());
        return sdf.format(date);
    }

    /**
     * Opens the writer with append false, so existing content is replaced; any exception is
     * printed and gives false, and the writer is closed quietly in every case.
     */
    public static boolean writeText(File file, String shellText) {
        FileWriter fileWriter = null;
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            fileWriter = new FileWriter(file, false);
            fileWriter.write(shellText);
            fileWriter.flush();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(fileWriter);
        }

        return false;
    }
}
