/*
 * The cached pool starts threads as needed and reuses idle ones. MAIN posts work onto the main
 * looper's queue.
 */
package com.evsanix.xclxx.adn;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * A shared background pool and a way back to the main thread.
 */
public class ThreadUtils {
    private static final ExecutorService POOL = Executors.newCachedThreadPool();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void runOnThreadPool(Runnable runnable) {
        POOL.execute(runnable);
    }

    /**
     * The Future lets the caller wait for the result or get the callable's exception.
     */
    public static <T> Future<T> runOnThreadPool(Callable<T> callable) {
        return POOL.submit(callable);
    }

    public static void runOnUIThreadByThreadPool(Runnable runnable) {
        // Always posted, so it runs later even when called on the main thread.
        MAIN.post(runnable);
    }
}
