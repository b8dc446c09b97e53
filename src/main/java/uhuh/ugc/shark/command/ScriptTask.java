/*
 * Wraps a shell script path as a task. buildCommand yields "sh <path>", execute returns the key
 * from Options, deliver hands values to a registered callback, and cancel flags the task and then
 * calls the callback with null.
 */
package uhuh.ugc.shark.command;

import android.support.annotation.GuardedBy;

import uhuh.ugc.shark.task.Options;
import uhuh.ugc.shark.task.Result;
import uhuh.ugc.shark.task.Result.ResultCallback;
import uhuh.ugc.shark.task.Task;

public class ScriptTask extends Task<String> {
    private String scriptPath;
    private final Object lock = new Object();

    @GuardedBy("mLock") private ResultCallback<String> resultCallback;

    /**
     * Two ScriptTasks with the same path compare equal under Task.equals, since it compares built
     * commands.
     */
    private ScriptTask(ScriptTaskBuilder builder) {
        scriptPath = builder.scriptPath;
    }

    @Override
    public Result<String> execute(Options opts) {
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
            // The path is inserted unquoted; a null scriptPath gives the text "sh null" rather
            // than throwing.
            cmd = String.format("sh %s", scriptPath);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return cmd;
    }

    @Override
    public void cancel() {
        // Sets the cancelled flag first; the callback then receives null instead of a value.
        super.cancel();
        ResultCallback<String> cb;
        synchronized (lock) {
            cb = resultCallback;
        }
        if (cb != null) {
            cb.onResult(null);
        }
    }

    public static class ScriptTaskBuilder{
        private String scriptPath;

        public ScriptTaskBuilder setScriptPath(String val) {
            scriptPath = val;
            return this;
        }

        public ScriptTask build() {
            return new ScriptTask(this);
        }
    }
}
