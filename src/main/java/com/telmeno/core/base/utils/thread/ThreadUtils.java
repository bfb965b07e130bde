/*
 * Holds two static executors. A Handler on the main looper runs UI work normally, at the front of
 * the queue or after a delay. One daemon worker thread runs background tasks one at a time, in the
 * order they were submitted.
 */
package com.telmeno.core.base.utils.thread;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs work on the UI thread (posted) or on one shared worker thread. */
public final class ThreadUtils {

    private static final Handler UI_HANDLER = new Handler(Looper.getMainLooper());
    private static final ExecutorService GLOBAL_WORKER = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "scene-global-work");
        // Daemon, so the worker thread never keeps the process alive by itself.
        thread.setDaemon(true);
        return thread;
    });

    private ThreadUtils() {
    }

    public static void runInUIThread(Runnable runnable) {
        runInUIThread(runnable, false);
    }

    /** Posts the task to the UI thread, at the front of its queue when atFrontOfQueue. */
    public static void runInUIThread(Runnable runnable, boolean atFrontOfQueue) {
        if (atFrontOfQueue) {
            // A front-of-queue task runs before every message already waiting, ahead of earlier
            // post calls.
            UI_HANDLER.postAtFrontOfQueue(runnable);
        } else {
            UI_HANDLER.post(runnable);
        }
    }

    public static void runInUIThreadDelayed(Runnable runnable, long delayMillis) {
        UI_HANDLER.postDelayed(runnable, delayMillis);
    }

    public static void runInGlobalWorkThread(Runnable runnable) {
        GLOBAL_WORKER.execute(runnable);
    }
}
