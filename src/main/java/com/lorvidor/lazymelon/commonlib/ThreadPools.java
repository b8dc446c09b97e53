/*
 * Holds two shared executors sized from the CPU count and hands them out through static getters.
 * Neither throws on overload: a task goes to a core thread, then to the bounded queue, then to an
 * extra thread up to the maximum, and anything beyond that is dropped.
 */
package com.lorvidor.lazymelon.commonlib;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPools {
  private static int cpuCount = Runtime.getRuntime().availableProcessors();
  private static final int corePoolSize = cpuCount;
  /**
   * With 4 CPUs: 4 core threads, then 5 queued tasks, then up to 11 more threads, so the 21st
   * running task is dropped; idle threads above the core count exit after 15 s.
   */
  private static ThreadPoolExecutor primaryExecutor =
      new ThreadPoolExecutor(corePoolSize, 15, 15, TimeUnit.SECONDS,
          new ArrayBlockingQueue<Runnable>(5),
      new SilentRejectedHandler());

  public static ThreadPoolExecutor getPrimaryExecutor() {
    return primaryExecutor;
  }

  private static ThreadPoolExecutor secondaryExecutor =
      new ThreadPoolExecutor(corePoolSize, 20, 15, TimeUnit.SECONDS,
          new ArrayBlockingQueue<Runnable>(10),
          new ThreadPoolExecutor.DiscardPolicy());

  public static ThreadPoolExecutor getSecondaryExecutor() {
    return secondaryExecutor;
  }

  private static class SilentRejectedHandler implements RejectedExecutionHandler {
    public SilentRejectedHandler() {
    }

    @Override
    public void rejectedExecution(Runnable runnable, ThreadPoolExecutor executor) {

    }
  }
}
