/*
 * File helpers: hashing, copying, deleting and unzipping files, plus locating directories that the
 * Stone library maps from a root name through obtainFolder and getStoragePath. The methods are
 * static and do not depend on each other. Failures are mostly swallowed and signalled through
 * return values such as "", null or false rather than exceptions. unzip sends every entry name
 * through resolveZipEntry before writing, which keeps extraction under the target directory.
 */
package com.lorvidor.lazymelon.commonlib;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.zalretor.android.lib.AppManger;
import com.zalretor.android.lib.stone.Folder;
import com.zalretor.android.lib.stone.Stone;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;


public class FileUtils {

    private static final String lineSeparator = System.getProperty("line.separator");
    public static boolean enabled = false;
    public static int isMainProcess = 1;
    public static int logLevel = 1;

    /**
     * True when pid is 1 or when logProcess matches the user id that UserInfoManager gives for the
     * AppManger app; TextUtils.equals treats two nulls as equal.
     */
    public static boolean isCurrentProcess(int pid, String logProcess) {
        return (pid == 1) || TextUtils.equals(logProcess, UserInfoManager.getUserId(AppManger.getInstance().getApp()));
    }

    private static File getStoneFolder(String rootDirName) {
        Folder folder = Stone.get().obtainFolder(rootDirName);
        String folderPath = folder.getStoragePath();
        return new File(folderPath);
    }

    /**
     * mkdir creates only the last level, so if the "normal" root is missing, the File is returned
     * without existing.
     */
    public static File getNormalSubDir(Context context, String dirName) {
        File normalSubDir = getStoneFolder("normal");
        File uploadDir = new File(normalSubDir.getAbsolutePath(), dirName);
        if (!uploadDir.exists()) {
            uploadDir.mkdir();
        }

        return uploadDir;
    }

    /**
     * Returns the lowercase hex MD5 of the contents, or "" for a missing path, a directory or any
     * read failure; the stream is closed in finally on every path.
     */
    public static String readFileMd5(File file) {
        if (!file.exists() || !file.isFile()) {
            return "";
        }
        MessageDigest digest;
        FileInputStream in = null;
        byte buffer[] = new byte[2048];
        int len;
        try {
            digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            while ((len = in.read(buffer, 0, buffer.length)) != -1) {
                digest.update(buffer, 0, len);
            }

            byte[] bytes = digest.digest();
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < bytes.length; i++) {
                // Masking turns a byte of -6 into 250 ("fa"), and values below 16 get a leading
                // zero (10 gives "0a"), so the 16 digest bytes always give 32 digits.
                int v = bytes[i] & 0xFF;
                if (v < 16) {
                    sb.append("0");
                }
                sb.append(Integer.toHexString(v));
            }
            return sb.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return "";
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        } finally {
            IoUtils.close(in);
        }
    }

    /**
     * Copies in 1444-byte chunks, creating or truncating newPath. It does nothing if oldPath is
     * missing, and exceptions are only printed, so callers get no failure signal.
     */
    public static void copyFile(String oldPath, String newPath) {
        InputStream inStream = null;
        FileOutputStream fs = null;
        try {
            int byteread = 0;
            File oldFile = new File(oldPath);
            if (oldFile.exists()) {
                inStream = new FileInputStream(oldPath);
                fs = new FileOutputStream(newPath);
                byte[] buffer = new byte[1444];
                while ((byteread = inStream.read(buffer)) != -1) {
                    fs.write(buffer, 0, byteread);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtils.close(inStream);
            IoUtils.close(fs);
        }
    }


    /**
     * Deletes the uhuh folder and its contents, under external storage when it is mounted and
     * present, else under the app's internal files directory.
     */
    public static void clearUhuhFiles(Context context) {
        boolean storageMounted = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        boolean externalStorageExist = Environment.getExternalStorageDirectory().exists();

        String uhuhDirPath = null;
        if (storageMounted && externalStorageExist) {
            // A root of /sdcard gives "/sdcard/uhuh//"; java.io.File collapses the repeated
            // separators to /sdcard/uhuh.
            uhuhDirPath = String.format("%s/%s/", Environment.getExternalStorageDirectory().getAbsolutePath(), "uhuh/");
        } else {
            uhuhDirPath = String.format("%s/%s/", context.getApplicationContext().getFilesDir().getAbsolutePath(), "uhuh/");
        }

        File uhuhDir = new File(uhuhDirPath);
        if (uhuhDir.exists()) {
            deleteRecursively(uhuhDir, true);
        }
    }

    /**
     * self is passed down unchanged: with false, subdirectories are emptied but kept; with true,
     * each directory is deleted after its contents. listFiles returns null for a non-directory,
     * which leaves only the self deletion.
     */
    public static void deleteRecursively(File root, boolean self) {
        File[] childFiles = root.listFiles();
        if (childFiles != null) {
            for (File childFile : childFiles) {
                if (childFile == null) {
                    continue;
                }

                if (childFile.isDirectory()) {
                    deleteRecursively(childFile, self);
                } else {
                    childFile.delete();
                }
            }
        }

        if (self) {
            root.delete();
        }
    }

    /**
     * Unlike readFileMd5, returns null on any failure, including a missing file, which surfaces as
     * FileNotFoundException.
     */
    public static String computeFileMd5(File file) {

        MessageDigest digest = null;
        InputStream in = null;
        byte buffer[] = new byte[8192];
        int len = 0;

        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            Log.e("FileUtils", "Exception while getting digest", e);
            return null;
        }

        try {
            in = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            Log.e("FileUtils", "Exception while getting FileInputStream", e);
            return null;
        }

        try {
            while ((len = in.read(buffer)) > 0) {
                digest.update(buffer, 0, len);
            }
        } catch (IOException e) {
            return null;
        } finally {
            IoUtils.close(in);
        }

        // BigInteger drops leading zeros, so a digest starting 0x00 0x3f yields only 30 digits;
        // %32s pads with spaces, which replace then turns into zeros.
        byte[] resultByteArray = digest.digest();
        return String.format("%32s", new BigInteger(1,
                resultByteArray).toString(16)).replace(' ', '0');
    }


    /**
     * Only an existing non-directory is deleted; null, missing paths and directories return false.
     */
    public static boolean deleteFile(File file) {
        if (file != null && file.exists() && !file.isDirectory()) {
            return file.delete();
        }
        return false;
    }

    public static boolean deleteFilePath(String filePath) {
        return filePath != null && filePath.length() > 0 && deleteFile(new File(filePath));
    }


    /**
     * Same lookup as getStoneFolder, but creates the directory with mkdir when it is missing.
     */
    public static File getStoneDir(String rootDirName) {
        Folder folder = Stone.get().obtainFolder(rootDirName);
        String folderPath = folder.getStoragePath();
        File rootFoler = new File(folderPath);
        if (!rootFoler.exists()) {
            rootFoler.mkdir();
        }
        return rootFoler;
    }

    /**
     * Path-based form of deleteRecursively with the same self rule; an empty or nonexistent path
     * returns at once.
     */
    public static void deleteRecursivelyByPath(String parentPath, boolean self) {
        if (TextUtils.isEmpty(parentPath)) {
            return;
        }

        File fileParent = new File(parentPath);
        if (!fileParent.exists()) {
            return;
        }

        File[] files = fileParent.listFiles();
        if (files != null) {
            for (File fileChild : files) {
                if (fileChild.isDirectory()) {
                    deleteRecursivelyByPath(fileChild.getAbsolutePath(), self);
                } else {
                    fileChild.delete();
                }
            }
        }

        if (self) {
            fileParent.delete();
        }
    }


    /**
     * Returns true only when every entry was written. Any exception, including a rejected entry
     * name, stops at that entry and returns false, leaving earlier files in place. The ZipFile is
     * closed in finally either way.
     */
    public static boolean unzip(File zipFile, String target) {
        ZipFile zip = null;
        try {
            zip = new ZipFile(zipFile);
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                if (entry.isDirectory()) {
                    File dir = resolveZipEntry(target, entry.getName());
                    dir.mkdirs();
                } else {
                    File outFile = resolveZipEntry(target, entry.getName());
                    // An archive need not list directory entries before their files, so parent
                    // folders are created here.
                    if (!outFile.getParentFile().exists()) {
                        outFile.getParentFile().mkdirs();
                    }
                    // createNewFile leaves an existing file alone, but the FileOutputStream below
                    // truncates it, so existing files are overwritten.
                    outFile.createNewFile();
                    InputStream is = zip.getInputStream(entry);
                    FileOutputStream out = null;
                    try {
                        out = new FileOutputStream(outFile);
                        byte[] buf = new byte[1024];
                        int len = -1;
                        while ((len = is.read(buf)) != -1) {
                            out.write(buf, 0, len);
                        }
                    } finally {
                        // Each entry's streams are closed before the next entry is read, even if
                        // the copy throws.
                        IoUtils.close(out);
                        IoUtils.close(is);
                    }
                }
            }
        } catch (Exception e) {
            return false;
        } finally {
            if (zip != null) {
                try {
                    zip.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }

        return true;
    }

    /**
     * Throws IOException unless the canonical path of target/entryName is target itself or lies
     * inside it; with target /data/out, entry ../x.txt resolves to /data/x.txt and is rejected.
     */
    private static File resolveZipEntry(String target, String entryName) throws IOException {
        String basePath = new File(target).getCanonicalPath();
        File outFile = new File(target + "/" + entryName);
        String outPath = outFile.getCanonicalPath();
        // The appended separator stops a sibling such as /data/output from passing as inside
        // /data/out.
        if (!outPath.equals(basePath) && !outPath.startsWith(basePath + File.separator)) {
            throw new IOException("Zip entry outside target directory: " + entryName);
        }
        return outFile;
    }
}
