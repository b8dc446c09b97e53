// Stand-in for Qiniu PLDroidMediaStreaming (RTMP push SDK, vendor jar + native code, not served
// here): the background-music mixer. It holds the file and its playing state; no sound is mixed
// here.
package com.qiniu.pili.droid.streaming.microphone;

import java.io.File;
import java.io.IOException;

public class AudioMixer {
    private String file;
    private boolean running;

    public void setFile(String path, boolean loop) throws IOException {
        if (!new File(path).isFile()) {
            throw new IOException("no such file: " + path);
        }
        file = path;
        running = false;
    }

    public boolean play() {
        running = file != null;
        return running;
    }

    public boolean pause() {
        running = false;
        return true;
    }

    public boolean stop() {
        running = false;
        file = null;
        return true;
    }

    public boolean isRunning() {
        return running;
    }
}
