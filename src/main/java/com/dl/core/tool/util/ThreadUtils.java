/*
 * Sends Runnables to one of three places: the main thread, a fixed pool of five background
 * threads, or one dedicated HandlerThread. Main-thread work goes through one shared Handler bound
 * to the main Looper, and postDelayed returns that handler so the caller can cancel with
 * removeCallbacks. The pool and the work thread are created on first use under the class lock and
 * then kept. Work-thread tasks travel as Message.obj and run in the order they were sent.
 */
package com.dl.core.tool.util;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 摘要：用于执行任务的线程
 */
public class ThreadUtils {

    private static ExecutorService threadPool;

    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    private static HandlerThread workThread;
    private static volatile WorkHandler workHandler;

    /**
     * 在UI线程中执行,一般都是用这个方法来执行UI相关的任务
     *
     * @param task 任务
     */
    public static void runOnUiThread(Runnable task) {
        // Runs inline when already on the main thread, so such a task may run ahead of tasks
        // already queued there.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            runOnMainQueue(task);
        }
    }

    /**
     * 在主线程队列中执行
     *
     * @param task 任务
     */
    public static void runOnMainQueue(final Runnable task) {
        // A new wrapper is posted on each call, so removeCallbacks with the original task will not
        // cancel it.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                task.run();
            }
        });
    }

    /**
     * 延时执行
     *
     * @param r     任务
     * @param delay 延时多少毫秒
     */
    public static Handler postDelayed(final Runnable r, long delay) {
        // The same r is posted, so removeCallbacks with the returned handler and r cancels it if
        // it has not yet run.
        mainHandler.postDelayed(r, delay);
        return mainHandler;
    }

    public static void removeCallbacks(Handler h, final Runnable r) {
        h.removeCallbacks(r);
    }

    /**
     * 在后台线程中执行,可用于执行耗时操作(例如网络请求等)
     *
     * @param task 任务
     */
    public static void runOnBackground(final Runnable task) {
        if (threadPool == null) {
            synchronized (ThreadUtils.class) {
                if (threadPool == null) {
                    threadPool = Executors.newFixedThreadPool(5);
                }
            }
        }
        // Runs on the shared pool, so at most five tasks run at once and later ones wait in the
        // pool's queue.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                task.run();
                return null;
            }
        }.executeOnExecutor(threadPool);
    }

    private final static class WorkHandler extends Handler {
        private WorkHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            Object obj = msg.obj;
            if (obj != null) {
                // Messages whose obj is null are skipped.
                Runnable runnable = (Runnable) obj;
                runnable.run();
            }
        }
    }

    /**
     * 固定都在一个线程中执行任务，顺序执行
     */
    public static void runOnWorkThread(Runnable runnable) {
        if (workHandler == null) {
            synchronized (ThreadUtils.class) {
                // Checks workThread under the lock so two callers that both saw a null handler
                // start only one HandlerThread.
                if (workThread == null) {
                    workThread = new HandlerThread("SdkWorkThread");
                    workThread.start();
                    workHandler = new WorkHandler(workThread.getLooper());
                }
            }
        }
        // All messages go to one Looper's queue, so tasks run one at a time, in send order.
        Message msg = workHandler.obtainMessage();
        msg.obj = runnable;
        workHandler.sendMessage(msg);
    }
}
