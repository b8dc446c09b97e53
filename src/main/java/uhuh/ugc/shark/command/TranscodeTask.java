/*
 * Builds a libx264 re-encode command with an optional frame size and video bitrate, and relays the
 * result key to a callback. TranscodeTaskBuilder gathers the paths, size and bitrate. buildCommand
 * appends the flags in a fixed order and leaves out -s and -b:v when their values are null or
 * empty.
 */
package uhuh.ugc.shark.command;

import android.support.annotation.GuardedBy;
import android.text.TextUtils;

import uhuh.ugc.shark.task.FontConfig;
import uhuh.ugc.shark.task.Options;
import uhuh.ugc.shark.task.Result;
import uhuh.ugc.shark.task.Result.ResultCallback;
import uhuh.ugc.shark.task.Task;

public class TranscodeTask extends Task<String> {
    private String inputPath;
    private String outputPath;
    private String size;
    private String bitrate;
    private final Object lock = new Object();

    @GuardedBy("mLock") private ResultCallback<String> resultCallback;

    private TranscodeTask(TranscodeTaskBuilder builder) {
        inputPath = builder.inputPath;
        outputPath = builder.outputPath;
        size = builder.size;
        bitrate = builder.bitrate;
    }

    @Override
    public Result<String> execute(Options opts) {
        // Returns the key from the Options as the result value; nothing is computed here.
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
            StringBuilder builder = new StringBuilder();
            builder.append(FontConfig.getInstance().getPath());
            builder.append(" -i "+inputPath);

            // -s comes after -i, so it sets the output size, e.g. "640x360" scales the result to
            // that size.
            if (!TextUtils.isEmpty(size)) {
                builder.append(" -s "+size);
            }
            // -codec copy applies to every stream, and the later -vcodec libx264 overrides it for
            // video, so only the other streams, such as audio, are copied.
            builder.append(" -codec copy");
            builder.append(" -vcodec libx264");
            builder.append(" -profile:v baseline");
            builder.append(" -preset ultrafast");
            // keyint and min-keyint are both 16, which fixes the keyframe spacing at 16 frames.
            builder.append(" -x264opts keyint=16:min-keyint=16");
            if (!TextUtils.isEmpty(bitrate)) {
                builder.append(" -b:v " + bitrate);
            }
            // Example with size "640x360" and bitrate "800k": "ffmpeg -i in.mp4 -s 640x360 -codec
            // copy -vcodec libx264 -profile:v baseline -preset ultrafast -x264opts
            // keyint=16:min-keyint=16 -b:v 800k out.mp4". There is no -y.
            builder.append(" " + outputPath);

            cmd = builder.toString();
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

    public static class TranscodeTaskBuilder{
        private String inputPath;
        private String outputPath;
        private String size;
        private String bitrate;

        public TranscodeTaskBuilder setInputPath(String val) {
            inputPath = val;
            return this;
        }

        public TranscodeTaskBuilder setOutputPath(String val) {
            outputPath = val;
            return this;
        }

        public TranscodeTaskBuilder setBitrate(String val) {
            bitrate = val;
            return this;
        }

        public TranscodeTaskBuilder setSize(String val) {
            size = val;
            return this;
        }

        public TranscodeTask build() {
            return new TranscodeTask(this);
        }
    }
}
