package com.zalretor.android.lib.jarvis.agora;

/**
 * Holds the one WorkerThread that owns the RTC engine while a room is live.
 */
public final class Agora {
    private static final Agora INSTANCE = new Agora();
    private WorkerThread workerThread;

    private Agora() {
    }

    public static Agora getInstance() {
        return INSTANCE;
    }

    /**
     * Starts the worker thread once and waits until its engine exists.
     */
    public synchronized void initWorkerThread() {
        if (workerThread == null) {
            workerThread = new WorkerThread();
            workerThread.start();
            workerThread.waitForReady();
        }
    }

    public synchronized WorkerThread getWorkerThread() {
        return workerThread;
    }

    public synchronized void destroy() {
        if (workerThread != null) {
            workerThread.exit();
            workerThread = null;
        }
    }
}
