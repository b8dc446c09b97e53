/*
 * Builds a command that writes a numbered series of JPEG thumbnails from a video into a directory
 * at a given size and frame rate, and relays a VideoInfo to a callback. ThumbnailTaskBuilder
 * collects the input, output directory, size and rate. The task and the builder both start the
 * rate at 2, but the constructor always takes the builder's value, so the builder's default is the
 * one that counts.
 */
package uhuh.ugc.shark.command;

import android.support.annotation.GuardedBy;

import uhuh.ugc.shark.exec.model.VideoInfo;
import uhuh.ugc.shark.task.FontConfig;
import uhuh.ugc.shark.task.Options;
import uhuh.ugc.shark.task.Result;
import uhuh.ugc.shark.task.Result.ResultCallback;
import uhuh.ugc.shark.task.Task;

public class ThumbnailTask extends Task<VideoInfo> {
    private String inputPath;
    /**
     * Expected without a trailing slash, because "/thumb%07d.jpeg" is appended directly after it.
     */
    private String outputDir;
    private String size;
    private int frameRate = 2;
    private final Object lock = new Object();

    @GuardedBy("mLock") private ResultCallback<VideoInfo> resultCallback;

    private ThumbnailTask(ThumbnailTaskBuilder builder) {
        inputPath = builder.inputPath;
        outputDir = builder.outputDir;
        size = builder.size;
        frameRate = builder.frameRate;
    }

    @Override
    public Result<VideoInfo> execute(Options opts) {
        // Returns the VideoInfo a caller placed in the Options, possibly null; the thumbnails
        // themselves are not read here.
        return new Result<>(opts.getResult());
    }

    @Override
    public void deliver(VideoInfo value) {
        ResultCallback<VideoInfo> cb;
        synchronized (lock) {
            cb = resultCallback;
        }
        if (cb != null) {
            cb.onResult(value);
        }
    }

    public void setResultCallback(ResultCallback<VideoInfo> listener) {
        resultCallback = listener;
    }

    @Override
    public String buildCommand() {
        String cmd = null;
        try {
            // The file pattern is appended after formatting, so %07d reaches the command
            // literally. Example: size "320x240", rate 2, dir "/c/t" gives "... -s 320x240 -r 2
            // /c/t/thumb%07d.jpeg".
            cmd = String.format("%s -i %s -f image2 -s %s -r %d %s", FontConfig.getInstance().getPath(), inputPath, size, frameRate, outputDir)+"/thumb%07d.jpeg";
        } catch (Exception e) {
            e.printStackTrace();
        }

        return cmd;
    }

    @Override
    public void cancel() {
        // The cancelled flag is set before the callback is called with null.
        super.cancel();
        ResultCallback<VideoInfo> cb;
        synchronized (lock) {
            cb = resultCallback;
        }
        if (cb != null) {
            cb.onResult(null);
        }
    }

    public static class ThumbnailTaskBuilder{
        private String inputPath;
        private String outputDir;
        private String size;
        private int frameRate = 2;

        public ThumbnailTaskBuilder setInputPath(String val) {
            inputPath = val;
            return this;
        }

        public ThumbnailTaskBuilder setOutputDir(String val) {
            outputDir = val;
            return this;
        }

        /**
         * Passed to -s as is, e.g. "320x240"; a null size appears in the command as the text
         * "null".
         */
        public ThumbnailTaskBuilder setSize(String val) {
            size = val;
            return this;
        }

        /**
         * Any int is accepted; it becomes the output -r rate, so 2 yields two images per second of
         * video and 0 or negatives reach the command unchanged.
         */
        public ThumbnailTaskBuilder setFrameRate(int val) {
            frameRate = val;
            return this;
        }

        public ThumbnailTask build() {
            return new ThumbnailTask(this);
        }
    }
}
