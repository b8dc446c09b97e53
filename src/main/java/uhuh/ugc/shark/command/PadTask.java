/*
 * Builds a command that re-encodes a video with libx264 at a given video bitrate and pads its
 * frames, and relays the result key to a callback. PadTaskBuilder gathers the paths, a four-int
 * padding array and a bitrate string. build() copies those references into the task, and
 * buildCommand formats them into one command string.
 */
package uhuh.ugc.shark.command;

import android.support.annotation.GuardedBy;

import uhuh.ugc.shark.task.FontConfig;
import uhuh.ugc.shark.task.Options;
import uhuh.ugc.shark.task.Result;
import uhuh.ugc.shark.task.Result.ResultCallback;
import uhuh.ugc.shark.task.Task;

public class PadTask extends Task<String> {
    private String inputPath;
    private String outputPath;
    private int[] padding;
    private String bitrate;
    private final Object lock = new Object();

    @GuardedBy("mLock") private ResultCallback<String> resultCallback;

    private PadTask(PadTaskBuilder builder) {
        inputPath = builder.inputPath;
        outputPath = builder.outputPath;
        padding = builder.padding;
        bitrate = builder.bitrate;
    }

    @Override
    public Result<String> execute(Options opts) {
        // Returns the key from the Options as the result value; no work is done here.
        return new Result<>(opts.getKey());
    }

    @Override
    public void deliver(String value) {
        ResultCallback<String> cb;
        synchronized (lock) {
            cb = resultCallback;
        }
        if (cb != null) {
            cb.onResult(value);
        }
    }

    public void setResultCallback(ResultCallback<String> listener) {
        resultCallback = listener;
    }

    @Override
    public String buildCommand() {
        String cmd = null;
        try {
            // padding needs at least four entries, used in order as the pad filter's width,
            // height, x and y; for example {720,1280,0,140} gives "pad=720:1280:0:140". A null or
            // shorter array throws, and the catch then makes the result null.
            String captain = String.format("pad=%d:%d:%d:%d", padding[0],padding[1],padding[2],padding[3]);
            // bitrate is inserted as given, e.g. "1200k", while the audio bitrate is fixed at 69k.
            // There is no -y, so what happens to an existing output file is left to ffmpeg's
            // default.
            cmd = String.format("%s -i %s -codec copy -vcodec libx264 -profile:v baseline -preset ultrafast -b:v %s -b:a 69k -vf %s %s",FontConfig.getInstance().getPath(), inputPath, bitrate, captain,outputPath);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return cmd;
    }

    @Override
    public void cancel() {
        super.cancel();
        ResultCallback<String> cb;
        synchronized (lock) {
            cb = resultCallback;
        }
        if (cb != null) {
            cb.onResult(null);
        }
    }

    public static class PadTaskBuilder{
        private String inputPath;
        private String outputPath;
        private int[] padding;
        private String bitrate;

        public PadTaskBuilder setInputPath(String val) {
            inputPath = val;
            return this;
        }

        public PadTaskBuilder setOutputPath(String val) {
            outputPath = val;
            return this;
        }

        public PadTaskBuilder setPadding(int[] val) {
            padding = val;
            return this;
        }

        public PadTaskBuilder setBitrate(String val) {
            bitrate = val;
            return this;
        }

        public PadTask build() {
            return new PadTask(this);
        }
    }
}
