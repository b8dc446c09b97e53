/*
 * Builds one command that re-encodes a base video with libx264 while drawing extra inputs over it
 * at given positions and time windows, then relays the result key to a callback.
 * MergeCommandBuilder collects the paths, the overlay list and an EditSession, and build() moves
 * that session into the command. buildCommand adds every overlay as an extra -i input in list
 * order. It then builds a -filter_complex chain whose input indices follow that same order and
 * appends the EditSession's exported mosaic text right after it.
 */
package uhuh.ugc.shark.command;

import android.support.annotation.GuardedBy;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

import uhuh.ugc.shark.EditSession;
import uhuh.ugc.shark.exec.model.OverlayInput;
import uhuh.ugc.shark.task.FontConfig;
import uhuh.ugc.shark.task.Options;
import uhuh.ugc.shark.task.Result;
import uhuh.ugc.shark.task.Result.ResultCallback;
import uhuh.ugc.shark.task.Task;

public class MergeCommand extends Task<String> {
    private String inputPath;
    private String outputPath;
    private String options;
    private EditSession filter;
    private ArrayList<OverlayInput> overlays;
    private final Object lock = new Object();

    @GuardedBy("mLock") private ResultCallback<String> resultCallback;

    private MergeCommand(MergeCommandBuilder builder) {
        inputPath = builder.inputPath;
        outputPath = builder.outputPath;
        options = builder.options;
        overlays = builder.overlays;
        filter = builder.filter;
        // Clears the builder's reference so only this command holds the session; a second build()
        // from the same builder gets a null filter, and its buildCommand then returns null via the
        // catch.
        builder.filter = null;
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

    /**
     * Order matters: the base video is input 0 and overlay i becomes input i+1, the numbering
     * buildOverlayFilter uses. An empty list gives an empty string; a null list throws, and
     * buildCommand then returns null.
     */
    private String buildInputArgs() {
        StringBuilder builder = new StringBuilder();
        Iterator<OverlayInput> it = overlays.iterator();
        String input;
        OverlayInput overlayInput;
        while (it.hasNext()) {
            overlayInput = it.next();
            input = String.format(" -i %s", overlayInput.getPath());
            builder.append(input);
        }

        return builder.toString();
    }

    /**
     * Chains overlays through the [tmp] label: the first draws input 1 onto input 0, and each
     * later one draws input i+1 onto the previous [tmp]. The opening double quote is written here.
     * With addTail false the last step closes the quote; with addTail true it ends in "[tmp];" and
     * leaves the quote open for the text that follows. Example, two overlays at (10,20) for 0–5 s
     * and (30,40) for 2–8 s, addTail false: "[0:v][1:v]overlay=10:20:enable='between(t,0,5)'
     * [tmp];[tmp][2:v] overlay=30:40:enable='between(t,2,8)'". An empty list yields "".
     */
    private String buildOverlayFilter(boolean addTail) {
        StringBuilder builder = new StringBuilder("");
        OverlayInput overlayInput;
        int N = overlays.size();

        // With a single overlay there is no later step, so addTail alone chooses between the open
        // "[tmp];" ending and the closed one.
        if (N==1) {
            overlayInput = overlays.get(0);
            if (addTail) {
                builder.append(String.format("\"[0:v][1:v]overlay=%d:%d:enable=between'(t,%d,%d)' [tmp];", overlayInput.getX(), overlayInput.getY(), overlayInput.getStartTime(), overlayInput.getEndTime()));
            } else {
                builder.append(String.format("\"[0:v][1:v]overlay=%d:%d:enable=between'(t,%d,%d)'\"", overlayInput.getX(), overlayInput.getY(), overlayInput.getStartTime(), overlayInput.getEndTime()));
            }
        } else {
            int N_1 = N - 1;
            for (int i = 0; i < N; i++) {
                overlayInput = overlays.get(i);
                if (i == 0) {
                    builder.append(String.format("\"[0:v][1:v]overlay=%d:%d:enable='between(t,%d,%d)' [tmp];", overlayInput.getX(), overlayInput.getY(), overlayInput.getStartTime(), overlayInput.getEndTime()));
                } else if (i == N_1) {
                    if (addTail) {
                        builder.append(String.format("[tmp][%d:v] overlay=%d:%d:enable='between(t,%d,%d)'[tmp];", i + 1, overlayInput.getX(), overlayInput.getY(), overlayInput.getStartTime(), overlayInput.getEndTime()));
                    } else {
                        builder.append(String.format("[tmp][%d:v] overlay=%d:%d:enable='between(t,%d,%d)'\"", i + 1, overlayInput.getX(), overlayInput.getY(), overlayInput.getStartTime(), overlayInput.getEndTime()));
                    }
                } else {
                    builder.append(String.format("[tmp][%d:v] overlay=%d:%d:enable='between(t,%d,%d)'[tmp];", i + 1, overlayInput.getX(), overlayInput.getY(), overlayInput.getStartTime(), overlayInput.getEndTime()));
                }
            }
        }

        return builder.toString();
    }

    @Override
    public String buildCommand() {
        String cmd = null;
        try {
            StringBuilder builder = new StringBuilder();
            builder.append(FontConfig.getInstance().getPath());
            builder.append(" -i "+inputPath);
            builder.append(buildInputArgs());
            builder.append(" -codec copy");
            builder.append(" -vcodec libx264");
            builder.append(" -profile:v baseline");
            builder.append(" -preset ultrafast");

            // isMosaicMode decides whether the overlay chain is left open, because exportMosaic's
            // text is appended directly after it with no separator; filter must be non-null,
            // otherwise the catch returns null.
            String overlayFilter = buildOverlayFilter(filter.isMosaicMode());
            String opts = filter.exportMosaic();
            // -filter_complex is written when either part is non-empty, e.g. mosaic text with no
            // overlays still gets the option.
            if (!TextUtils.isEmpty(overlayFilter)||!TextUtils.isEmpty(opts)) {
                builder.append(" -filter_complex");
                builder.append(" " + overlayFilter);
                builder.append("" + opts);
            }
            builder.append(" -y");
            builder.append(" " + outputPath);

            Log.i("shark", "exec 11cmd = " + builder.toString());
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

    public static class MergeCommandBuilder{
        private String inputPath;
        private String outputPath;
        private String options;
        private EditSession filter;
        private ArrayList<OverlayInput> overlays;

        public MergeCommandBuilder setInputPath(String path) {
            inputPath = path;
            return this;
        }

        public MergeCommandBuilder setOutputPath(String path) {
            outputPath = path;
            return this;
        }

        /**
         * setOptions, setOverlays and setFilter return void, so they cannot be chained like the
         * path setters and must be separate calls.
         */
        public void setOptions(String options) {
            this.options = options;
        }

        public void setOverlays(ArrayList<OverlayInput> overlays) {
            this.overlays = overlays;
        }

        public void setFilter(EditSession filter) {
            this.filter = filter;
        }

        public MergeCommand build() {
            return new MergeCommand(this);
        }
    }
}
