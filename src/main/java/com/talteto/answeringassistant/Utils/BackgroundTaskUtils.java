/*
 * Holds one static main-thread handler, two background handler threads started at class load, and
 * a two-thread scheduler; tasks on each handler run one at a time in posting order.
 */
package com.talteto.answeringassistant.Utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 后台任务：两个带 Looper 的后台线程（post、post2），延时任务另有线程池，不占用这两个线程
 */
public class BackgroundTaskUtils {
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    private static Handler backgroundHandler = newBackgroundHandler("BackgroundTask");
    private static Handler backgroundHandler2 = newBackgroundHandler("BackgroundTask2");
    /**
     * Two threads, so at most two delayed tasks run at once; a third waits until one finishes.
     */
    private static ScheduledExecutorService delayedExecutor = Executors.newScheduledThreadPool(2);

    private static Handler newBackgroundHandler(String name) {
        HandlerThread thread = new HandlerThread(name);
        thread.start();
        // getLooper() waits until the started thread has its looper, so the handler is never built
        // on a null one.
        return new Handler(thread.getLooper());
    }

    public static void post(Runnable runnable) {
        backgroundHandler.post(runnable);
    }

    public static void post2(Runnable runnable) {
        backgroundHandler2.post(runnable);
    }

    public static Handler getBackgroundHandler2() {
        return backgroundHandler2;
    }

    /**
     * 延时后在线程池中执行，可以长时间循环（如等待无障碍服务）
     */
    public static void postDelayed(Runnable runnable, long delayMillis) {
        delayedExecutor.schedule(runnable, delayMillis, TimeUnit.MILLISECONDS);
    }

    public static Handler getMainHandler() {
        return mainHandler;
    }

    public static void postMainDelayed(Runnable runnable, long delayMillis) {
        mainHandler.postDelayed(runnable, delayMillis);
    }
}
