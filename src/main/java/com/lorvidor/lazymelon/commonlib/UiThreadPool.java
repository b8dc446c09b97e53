/*
 * Runs tasks on a configurable Executor and, when a Handler is given, passes results or delayed
 * Runnables to that Handler's thread. getInstance returns one lazily created shared object. init
 * must run first: submit, post and execute all call checkInitialized, which throws until init sets
 * the executor. Each wrapper catches Exceptions thrown on the pool thread. A Callable reports
 * either its return value or its exception through a Message.
 */
package com.lorvidor.lazymelon.commonlib;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledThreadPoolExecutor;

/**
 * <pre>
 *     desc   : 线程池，可通过传入的Handler回调异步结果
 * </pre>
 */

public class UiThreadPool {
    /**
     * Has sixteen core threads. setExecutor substitutes it for a null argument, and
     * getDefaultExecutor returns it.
     */
    public static final Executor DEFAULT_EXECUTOR = new ScheduledThreadPoolExecutor(16);
    private static UiThreadPool instance;
    private static Handler mainHandler;
    private Executor executor;
    private boolean initialized = false;

    private UiThreadPool() {
    }

    @SuppressWarnings("UnusedDeclaration")
    public Executor getDefaultExecutor() {
        return DEFAULT_EXECUTOR;
    }

    /**
     * synchronized so that two first callers cannot create separate instances.
     */
    public synchronized static UiThreadPool getInstance() {
        if (instance == null) {
            instance = new UiThreadPool();
        }
        return instance;
    }

    /**
     * call() always runs on the pool thread. With no Handler, the result is discarded and any
     * Exception is only printed.
     */
    private static Runnable buildCallableRunnable(final Handler handler, final Callable callable,
                                                  final int msgCode, final long delay) {
        return new Runnable() {
            @Override
            public void run() {
                if (handler == null) {
                    try {
                        callable.call();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // msg.what is msgCode and msg.obj holds either the return value or the caught
                    // Exception, so the receiver must check the type of obj. For example, msgCode
                    // 3 with a Callable returning "ok" yields what=3, obj="ok".
                    Message msg = handler.obtainMessage(msgCode);
                    try {
                        msg.obj = callable.call();
                    } catch (Exception e) {
                        msg.obj = e;
                    }

                    // A delay of zero or less sends the message at once; otherwise it arrives
                    // delay milliseconds later.
                    if (delay <= 0) {
                        handler.sendMessage(msg);
                    } else {
                        handler.sendMessageDelayed(msg, delay);
                    }

                }
            }

        };
    }

    /**
     * Catches Exception only, so an Error still reaches the pool thread.
     */
    private static Runnable wrapSafe(final Runnable runnable) {
        return new Runnable() {
            @Override
            public void run() {
                try {
                    runnable.run();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * The pool thread only schedules the Runnable, which later runs on the Handler's thread after
     * delay milliseconds. A failure while posting, such as a null Handler, is printed and the
     * Runnable never runs.
     */
    private static Runnable buildDelayedRunnable(final Handler handler, final Runnable runnable, final int delay) {
        return new Runnable() {
            @Override
            public void run() {
                try {
                    handler.postDelayed(runnable, delay);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Each call replaces the executor and creates a new main-looper Handler, so work submitted
     * afterwards goes to the new executor.
     */
    public void init(ExecutorConfig config) {
        executor = config.getExecutor();
        mainHandler = new Handler(Looper.getMainLooper());
        initialized = true;
    }

    private static void checkInitialized(UiThreadPool pool) {
        if (!pool.initialized) {
            throw new IllegalStateException("ERROR: UHThreadPool not init");
        }
    }

    /**
     * The int delay widens to long. A null Handler gives the fire-and-forget path.
     */
    public void submit(final Handler handler, Callable callable, int msgCode, int delay) {
        checkInitialized(this);
        executor.execute(buildCallableRunnable(handler, callable, msgCode, delay));
    }

    public void post(final Handler handler, Runnable runnable, int delay) {
        checkInitialized(this);
        executor.execute(buildDelayedRunnable(handler, runnable, delay));
    }

    public void execute(Runnable runnable) {
        checkInitialized(this);
        executor.execute(wrapSafe(runnable));
    }

    /**
     * No Handler is passed, so the Callable's return value is discarded.
     */
    public void submit(Callable callable) {
        submit(null, callable, 0, 0);
    }

    /**
     * A fresh config's getExecutor returns null until setExecutor is called. setExecutor returns
     * the same config so calls can be chained.
     */
    public static class ExecutorConfig {
        private Executor executor;

        public ExecutorConfig() {
        }

        public Executor getExecutor() {
            return executor;
        }

        public ExecutorConfig setExecutor(Executor executor) {
            this.executor = executor == null ? DEFAULT_EXECUTOR : executor;
            return this;
        }
    }
}
