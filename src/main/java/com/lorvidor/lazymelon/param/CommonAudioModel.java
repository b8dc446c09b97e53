package com.lorvidor.lazymelon.param;

/**
 * A recorded audio clip: its length in seconds and its file.
 */
public class CommonAudioModel {
    private int seconds;
    private String filePath;

    public CommonAudioModel(int seconds, String filePath) {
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
