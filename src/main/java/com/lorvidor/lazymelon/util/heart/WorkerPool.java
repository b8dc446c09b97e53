/*
 * Lazily builds one shared ThreadPoolExecutor on the first getExecutor call, using double-checked
 * locking on executorLock.
 */
package com.lorvidor.lazymelon.util.heart;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class WorkerPool {

    private static ThreadPoolExecutor executor;

    private static ThreadPoolExecutor backupExecutor;

    private static Byte[] executorLock = new Byte[1];
    private static Byte[] backupLock = new Byte[1];

    private static int corePoolSize = 8;

    private static int maxPoolSize = 512;

    private static long keepAliveMs = 60 * 1000;

    private static int backupCorePoolSize = 8;

    private static int backupMaxPoolSize = 2048;

    private static long backupKeepAliveMs = 60 * 1000;

    public static ThreadPoolExecutor getExecutor() {
        if (executor == null) {
            synchronized (executorLock) {
                if (executor == null) {
                    // Overrides the default of 8 with processors plus one, e.g. 5 on a four-core
                    // device.
                    corePoolSize = Runtime.getRuntime().availableProcessors() + 1;
                    // maxPoolSize also sets the queue capacity: tasks beyond the core threads wait
                    // in a queue of 512, extra threads up to 512 start only once it is full, and
                    // after that DiscardPolicy silently drops new tasks.
                    BlockingQueue<Runnable> queue = new ArrayBlockingQueue<>(maxPoolSize);
                    executor = new ThreadPoolExecutor(corePoolSize, maxPoolSize, keepAliveMs,
                            TimeUnit.MILLISECONDS, queue, new ThreadPoolExecutor.DiscardPolicy());
                }
            }
        }
        return executor;
    }

}
