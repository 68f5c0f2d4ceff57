/*
 * Each task runs at most once. execute moves it from PENDING to RUNNING, runs onPreExecute and
 * submits a job to a shared pool. The started flag lets only one of that job and cancel claim the
 * run, and the delivered flag lets finish post just one delivery to the main thread. The cancelled
 * flag, written by cancel from any thread, decides both whether doInBackground runs and which
 * callback is called.
 */
package com.fendanix.hiibook.tasks.async;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 异步任务：onPreExecute 在调用 execute 的线程执行，doInBackground 在线程池执行，
 * 结果（或后台抛出的异常）交给主线程的 onPostExecute；取消后主线程收到 onCancelled。
 * 这些回调抛出的异常只记录日志。
 */
public abstract class CustomAsyncTask<Params, Progress, Result> {

    public enum Status {
        PENDING, RUNNING, FINISHED
    }

    private static final String TAG = "CustomAsyncTask";

    private static final AtomicInteger THREAD_COUNT = new AtomicInteger();

    /**
     * The cached pool reuses idle threads and adds more as needed. Its daemon threads do not hold
     * the process open.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "CustomAsyncTask #" + THREAD_COUNT.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * Created lazily under the class lock in getMainHandler.
     */
    private static Handler mainHandler;

    /**
     * Volatile because the pool and main threads read it.
     */
    private volatile Status status = Status.PENDING;
    private volatile boolean cancelled = false;
    private final AtomicBoolean started = new AtomicBoolean();
    private final AtomicBoolean delivered = new AtomicBoolean();
    /**
     * Still null if cancel comes before execute.
     */
    private Future<?> future;

    protected void onPreExecute() throws Exception {
    }

    protected abstract Result doInBackground(Params... params) throws Exception;

    protected void onPostExecute(Result result, Exception e) throws Exception {
    }

    protected void onCancelled() throws Exception {
    }

    public final Status getStatus() {
        return status;
    }

    public final boolean isCancelled() {
        return cancelled;
    }

    public CustomAsyncTask<Params, Progress, Result> execute(final Params... params) {
        if (status != Status.PENDING) {
            throw new IllegalStateException("Cannot execute task: the task has already been executed");
        }
        status = Status.RUNNING;
        try {
            // Runs on the caller's thread; if it throws, the error is logged and the background
            // job is still submitted.
            onPreExecute();
        } catch (Exception e) {
            LogUtil.debug(TAG, getClass().getName() + " onPreExecute failed: " + e);
        }
        future = EXECUTOR.submit(new Runnable() {
            @Override
            public void run() {
                // If cancel has already claimed the run, this job does nothing.
                if (!started.compareAndSet(false, true)) {
                    return;
                }
                Result result = null;
                Exception exception = null;
                // A cancel after the claim but before this check skips doInBackground and ends in
                // onCancelled.
                if (!cancelled) {
                    try {
                        result = doInBackground(params);
                    } catch (Exception e) {
                        exception = e;
                    }
                }
                finish(result, exception);
            }
        });
        return this;
    }

    public final boolean cancel(boolean mayInterruptIfRunning) {
        cancelled = true;
        // Before execute, this returns true without a callback; a later execute still runs, sees
        // cancelled and delivers onCancelled.
        boolean result = future == null || future.cancel(mayInterruptIfRunning);
        // 还没开始执行的任务不会再执行，直接通知取消
        if (future != null && started.compareAndSet(false, true)) {
            // The nulls are never used, because cancelled is already true and the main thread
            // calls onCancelled.
            finish(null, null);
        }
        return result;
    }

    private void finish(final Result result, final Exception exception) {
        // Any later call returns without posting.
        if (!delivered.compareAndSet(false, true)) {
            return;
        }
        getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                // Set on the main thread, so until this runs other threads still see RUNNING.
                status = Status.FINISHED;
                try {
                    // Read at delivery time, so a cancel after doInBackground has returned still
                    // drops the result in favour of onCancelled.
                    if (cancelled) {
                        onCancelled();
                    } else {
                        onPostExecute(result, exception);
                    }
                } catch (Exception e) {
                    LogUtil.debug(TAG, CustomAsyncTask.this.getClass().getName() + " result handling failed: " + e);
                }
            }
        });
    }

    private static synchronized Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }
}
