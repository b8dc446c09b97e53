/*
 * Builds a command that makes the ffmpeg executable write a single image taken one second into a
 * video, and relays a VideoInfo to a registered callback. FrameTaskBuilder collects the input and
 * output paths before build(). execute wraps the VideoInfo already stored in the Options, deliver
 * forwards a value to the callback, and cancel marks the task cancelled and then calls the
 * callback with null.
 */
package uhuh.ugc.shark.command;

import android.support.annotation.GuardedBy;

import uhuh.ugc.shark.exec.model.VideoInfo;
import uhuh.ugc.shark.task.FontConfig;
import uhuh.ugc.shark.task.Options;
import uhuh.ugc.shark.task.Result;
import uhuh.ugc.shark.task.Result.ResultCallback;
import uhuh.ugc.shark.task.Task;

public class FrameTask extends Task<VideoInfo> {
    private String inputPath;
    private String outputPath;
    private final Object lock = new Object();

    /**
     * Read under lock in deliver and cancel; while it is null, delivered values and cancel notices
     * are dropped.
     */
    @GuardedBy("mLock") private ResultCallback<VideoInfo> resultCallback;

    private FrameTask(FrameTaskBuilder builder) {
        inputPath = builder.inputPath;
        outputPath = builder.outputPath;
    }

    @Override
    public Result<VideoInfo> execute(Options opts) {
        // Does no work of its own: returns whatever VideoInfo a caller put into opts with
        // setResult, which may be null.
        return new Result<>(opts.getResult());
    }

    @Override
    public void deliver(VideoInfo value) {
        ResultCallback<VideoInfo> cb;
        // The callback is copied under the lock and invoked outside it, so the callback's own code
        // runs without the lock held.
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
        // Stays null if anything in the try throws, so callers get null instead of an exception.
        String cmd = null;
        try {
            // -ss before -i seeks the input before decoding; -vframes 1 writes a single image and
            // -y overwrites it.
            cmd = String.format("%s -ss 00:00:01 -i %s -y -f image2 -vframes 1 %s", FontConfig.getInstance().getPath(), inputPath, outputPath);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return cmd;
    }

    @Override
    public void cancel() {
        // The cancelled flag is set before the callback runs, and the callback receives null, so
        // listeners have to accept null as a value.
        super.cancel();
        ResultCallback<VideoInfo> cb;
        synchronized (lock) {
            cb = resultCallback;
        }
        if (cb != null) {
            cb.onResult(null);
        }
    }

    public static class FrameTaskBuilder{
        private String inputPath;
        private String outputPath;

        public FrameTaskBuilder setInputPath(String val) {
            inputPath = val;
            return this;
        }

        public FrameTaskBuilder setOutputPath(String val) {
            outputPath = val;
            return this;
        }

        public FrameTask build() {
            return new FrameTask(this);
        }
    }
}
