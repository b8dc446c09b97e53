/*
 * Base class for command tasks: subclasses build a command string, turn an Options into a Result
 * and deliver values. This class keeps the cancel flag, a progress listener and the queue that is
 * told when the task finishes.
 */
package uhuh.ugc.shark.task;

import android.support.annotation.GuardedBy;

import uhuh.ugc.shark.exec.RequestQueue;

public abstract class Task<T> {
    private final Object lock = new Object();
    /**
     * Whether or not this task has been canceled.
     */
    @GuardedBy("mLock") private boolean cancelled = false;
    private RequestQueue params;

    public interface ProgressListener {
        void onProgress(int progress);
    }
    private ProgressListener listener;

    public ProgressListener getListener() {
        return listener;
    }

    public void setListener(ProgressListener listener) {
        this.listener = listener;
    }

    public Task<?> setRequestQueue(RequestQueue params) {
        this.params = params;
        return this;
    }

    /**
     * Does nothing unless setRequestQueue has supplied a queue first.
     */
    public void finish() {
        if (params != null) {
            params.finish(this);
        }
    }

    /**
     * Reads under the same lock that cancel writes with, so a cancel from another thread is seen.
     */
    public boolean isCancelled() {
        synchronized (lock) {
            return cancelled;
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj != null) {
            if (obj instanceof Task) {
                return ((Task) obj).buildCommand().equals(this.buildCommand());
            }
        }
        return false;
    }

    /**
     * exec the task
     */
    public abstract Result<T> execute(Options opts);

    /**
     * execute callback
     */
    public abstract void deliver(T t);

    public abstract String buildCommand();

    /**
     * Marks the task cancelled, so its result is no longer delivered.
     */
    public void cancel() {
        synchronized (lock) {
            cancelled = true;
        }
    }
}
