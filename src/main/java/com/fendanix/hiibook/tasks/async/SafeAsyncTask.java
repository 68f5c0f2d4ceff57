/*
 * Each execute wraps call() in a new CustomAsyncTask and keeps only the latest one. cancel reaches
 * just that run, and earlier runs keep going.
 */
package com.fendanix.hiibook.tasks.async;

import java.util.concurrent.Callable;

/**
 * 可以重复执行的异步任务：每次 execute 都在后台执行一次 call()，成功后在主线程调用 onSuccess；
 * call 或 onSuccess 抛出的异常只记录日志。
 */
public abstract class SafeAsyncTask<ResultT> implements Callable<ResultT> {

    /**
     * Replaced on every execute. It is null before the first one, so cancel returns false then.
     */
    private CustomAsyncTask<Object, Object, ResultT> current;

    protected void onSuccess(ResultT result) throws Exception {
    }

    public void execute() {
        current = new CustomAsyncTask<Object, Object, ResultT>() {
            @Override
            protected ResultT doInBackground(Object... params) throws Exception {
                return call();
            }

            @Override
            protected void onPostExecute(ResultT result, Exception e) throws Exception {
                // A failed call() skips onSuccess; a null result with no exception still reaches
                // it.
                if (e != null) {
                    LogUtil.debug("SafeAsyncTask", SafeAsyncTask.this.getClass().getName() + " failed: " + e);
                    return;
                }
                onSuccess(result);
            }
        };
        current.execute();
    }

    public boolean cancel(boolean mayInterruptIfRunning) {
        return current != null && current.cancel(mayInterruptIfRunning);
    }
}
