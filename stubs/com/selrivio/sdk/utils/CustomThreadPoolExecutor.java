// Stand-in for the game SDK's utils.CustomThreadPoolExecutor: a shared background pool and an
// executor that runs work on the main looper.
package com.selrivio.sdk.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class CustomThreadPoolExecutor {
    private static final AtomicInteger THREAD_COUNT = new AtomicInteger();

    /** Up to four worker threads; idle ones end after 30 s. Daemon threads never hold the process. */
    public static final Executor threadPoolExecutor = createPool();

    /** Posts each task to the main looper, also when called on the main thread. */
    public static final Executor mainThreadExecutor =
            command -> new Handler(Looper.getMainLooper()).post(command);

    private CustomThreadPoolExecutor() {
    }

    private static ThreadPoolExecutor createPool() {
        ThreadPoolExecutor pool = new ThreadPoolExecutor(4, 4, 30, TimeUnit.SECONDS,
                new LinkedBlockingQueue<>(), r -> {
                    Thread t = new Thread(r, "sdk-pool-" + THREAD_COUNT.incrementAndGet());
                    t.setDaemon(true);
                    return t;
                });
        pool.allowCoreThreadTimeOut(true);
        return pool;
    }
}
