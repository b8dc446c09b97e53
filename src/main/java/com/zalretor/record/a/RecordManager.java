/*
 * Process-wide singleton that drives MediaControl for one recording at a time. prepare creates the
 * directory, sets the output path and listener, marks recording and notifies the PreparedCallback;
 * start records to that path; stop ends it only if prepare succeeded; reset clears listener,
 * callback and path. The synchronized methods guard the shared recording flag and filePath, so
 * call prepare before start.
 */
package com.zalretor.record.a;

import com.zalretor.audiorecord.MediaControl;

import java.io.File;
import java.io.IOException;

public class RecordManager {

    private static RecordManager sInstance;

    private MediaControl mediaControl;

    private String filePath;

    private boolean recording = false;

    public PreparedCallback callback;

    private RecordManager() {
        mediaControl = MediaControl.getInstance();
    }

    public static synchronized RecordManager getInstance() {
        if (sInstance == null) {
            sInstance = new RecordManager();
        }
        return sInstance;
    }

    public void setCallback(PreparedCallback callback) {
        this.callback = callback;
    }

    /**
     * Any exception here leaves recording false and skips the callback.
     */
    public synchronized void prepare(MediaControl.RecorderListener listener, String path) {
        try {
            File file = new File(path);
            if (!file.exists()) {
                file.mkdirs();
            }
            String fileName  = getFileName();
            filePath = new File(file, fileName).getAbsolutePath();
            mediaControl.setCallBListen(listener);
            recording = true;
            if (callback != null) {
                callback.wellPrepared();
            }
        } catch (Exception e) {
            recording = false;
            e.printStackTrace();
        }
    }

    public synchronized void start() throws IOException {
        if (mediaControl != null) {
            mediaControl.startRecord(filePath);
        }
    }

    /**
     * The flag is cleared even when nothing was recording, so a second stop makes no further
     * MediaControl call.
     */
    public synchronized void stop() {
        if (mediaControl != null && recording) {
            mediaControl.stopRecord();
        }
        recording = false;
    }

    public synchronized void reset() {
        if (mediaControl != null) {
            mediaControl.setCallBListen(null);
        }
        callback = null;
        filePath = null;
    }

    public String getFilePath() {
        return filePath;
    }

    private String getFileName() {
        return "uhuh_a.amr";
    }

    public interface PreparedCallback {
        void wellPrepared();
    }

}
