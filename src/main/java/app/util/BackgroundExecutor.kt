/*
 * Holds two shared executors. One is a fixed pool with one thread per available processor, exposed
 * only as an Executor through ioExecutor. The other is a main-thread executor that posts each
 * Runnable to a Handler on the main Looper.
 */
package app.util

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object BackgroundExecutor {
    private val cpuCount: Int = Runtime.getRuntime().availableProcessors()
    private val ioExecutorService: ExecutorService = Executors.newFixedThreadPool(cpuCount)
    private val mainExecutor: Executor = MainThreadExecutor()

    val ioExecutor: Executor
        get() = ioExecutorService

    private class MainThreadExecutor : Executor {
        private val handler = Handler(Looper.getMainLooper())

        override fun execute(command: Runnable) {
            handler.post(command)
        }
    }
}
