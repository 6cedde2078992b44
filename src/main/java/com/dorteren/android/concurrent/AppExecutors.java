/*
 * Hands out two shared executors through the singleton INSTANCE. The first posts work onto the
 * Android main thread's message loop. The second is a fixed pool of three worker threads. Each
 * worker thread the pool creates lowers itself to background priority before it runs anything, so
 * pool work yields to the UI thread. Both executors are static and created once when the class
 * loads, so every caller shares the same pool and the same main-thread handler.
 */
package com.dorteren.android.concurrent;

import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.jvm.internal.Intrinsics;

/**
 * Application-wide thread execution helpers.
 */
public final class AppExecutors {
    public static final AppExecutors INSTANCE = new AppExecutors();
    /**
     * Threads come from newThread, so all three pool threads run through
     * runWithBackgroundPriority; at most three tasks run at once and the rest wait in the pool's
     * queue.
     */
    private static final ExecutorService WORKER_THREAD_EXECUTOR = Executors.newFixedThreadPool(3, AppExecutors::newThread);
    /**
     * The handler is bound to the main looper, so posted commands run in order on the UI thread,
     * after whatever that thread is already doing.
     */
    private static final Executor MAIN_THREAD_EXECUTOR = new Executor() {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            Intrinsics.checkNotNullParameter(command, "command");
            handler.post(command);
        }
    };

    private AppExecutors() {}

    private static final Thread newThread(final Runnable runnable) {
        return new Thread(() -> AppExecutors.runWithBackgroundPriority(runnable));
    }

    /**
     * The priority is set from inside the new thread, because Process.setThreadPriority with one
     * argument changes the calling thread.
     */
    private static final void runWithBackgroundPriority(final Runnable runnable) {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        runnable.run();
    }

    public final Executor mainThread() {
        return MAIN_THREAD_EXECUTOR;
    }

    public final Executor worker() {
        ExecutorService WORKER_THREAD_EXECUTOR = AppExecutors.WORKER_THREAD_EXECUTOR;
        Intrinsics.checkNotNullExpressionValue(WORKER_THREAD_EXECUTOR, "WORKER_THREAD_EXECUTOR");
        return WORKER_THREAD_EXECUTOR;
    }

}
