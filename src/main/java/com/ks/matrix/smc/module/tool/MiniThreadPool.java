/*
 * Runs tasks on one shared, lazily built thread pool that close can tear down and that task
 * rebuilds on its next call.
 */
package com.ks.matrix.smc.module.tool;

import java.io.Serializable;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class MiniThreadPool
  implements Serializable
{
  private static final long serialVersionUID = 1L;
  private static ThreadPoolExecutor threadPool_executor;

  public static void task(Runnable runnable)
  {
    // The check is repeated inside the lock so that two threads arriving together build only one
    // pool.
    if (threadPool_executor == null || threadPool_executor.isShutdown())
      synchronized (MiniThreadPool.class) {
        if (threadPool_executor == null || threadPool_executor.isShutdown()) {
          // The SynchronousQueue holds no tasks: each one goes straight to a thread, new threads
          // are made up to 1024, and past that execute throws RejectedExecutionException.
          threadPool_executor = new ThreadPoolExecutor(Runtime.getRuntime().availableProcessors() * 2, 1024, 60L, TimeUnit.SECONDS, new SynchronousQueue<>());

          // Idle threads, core ones included, end after 60 seconds.
          threadPool_executor.allowCoreThreadTimeOut(true);
        }
      }

    threadPool_executor.execute(runnable);
  }

  public static boolean close() {
    synchronized (MiniThreadPool.class) {
      if (threadPool_executor != null) {
        threadPool_executor.shutdownNow();
        try {
          // shutdownNow interrupts running tasks; the wait repeats in 5-second rounds until all
          // have ended.
          while (!threadPool_executor.awaitTermination(5L, TimeUnit.SECONDS)) {
            System.out.println("try close threadPool");
          }
        } catch (InterruptedException e) {
          e.printStackTrace();
        } finally {
          // The field is cleared even if the wait is interrupted, so the next task call builds a
          // fresh pool.
          threadPool_executor = null;
        }
        System.out.println("close threadPool");
        return true;
      }
    }
    return false;
  }
}
