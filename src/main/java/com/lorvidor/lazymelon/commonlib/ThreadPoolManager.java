/*
 * Runs Runnables on one lazily created cached thread pool, reached through the single INSTANCE.
 * When the pool cannot be created, the Runnable is started on a new thread instead.
 */
package com.lorvidor.lazymelon.commonlib;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ThreadPoolManager {
    public static final ThreadPoolManager INSTANCE = new ThreadPoolManager();


    private ThreadPoolManager() {
    }


    private ExecutorService cachedExecutor;


    public void execute(Runnable runnable) {
        ExecutorService executorService = getExecutorService();
        if (executorService != null) {
            executorService.execute(runnable);
        } else {
            // 线程池创建失败时，直接起新线程兜底
            new Thread(runnable).start();
        }
    }


    /**
     * synchronized so that concurrent first callers create only one pool. If creation throws, the
     * error is logged, null is returned, and the next call tries again.
     */
    private synchronized ExecutorService getExecutorService() {
        if (cachedExecutor == null) {
            try {
                cachedExecutor = Executors.newCachedThreadPool();
            } catch (Exception e) {
                HmsLog.logError("create thread service error:" + e.getMessage());
            }
        }
        return cachedExecutor;
    }


}
