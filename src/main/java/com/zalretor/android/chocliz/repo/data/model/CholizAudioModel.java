package com.zalretor.android.chocliz.repo.data.model;

/**
 * A voice just recorded for a bullet comment: its length in seconds and its file.
 */
public class CholizAudioModel {
    private final int seconds;
    private final String filePath;

    public CholizAudioModel(int seconds, String filePath) {
        this.seconds = seconds;
        this.filePath = filePath;
    }

    public int getSeconds() {
        return seconds;
    }

    public String getFilePath() {
        return filePath;
    }
}
