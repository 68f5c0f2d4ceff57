/*
 * Maps the CustomAsyncTask hooks onto ...Safely methods that subclasses override. Each override
 * only forwards, except onPostExecute, which also logs a background exception first. The base
 * class still catches and logs whatever these hooks throw.
 */
package com.fendanix.hiibook.tasks.async;

/**
 * 安全的异步任务：后台抛出的异常不会让程序崩溃，而是和结果一起交给主线程。
 * <p>
 * 子类覆盖 doInBackgroundSafely 和 onPostExecuteSafely；执行前调用 onPreExecuteSafely，
 * 取消时调用 onCancelledSafely。
 */
public abstract class SafeTask<Params, Progress, Result> extends CustomAsyncTask<Params, Progress, Result> {

    public SafeTask() {
    }

    // ---------- 执行前 ----------

    @Override
    protected void onPreExecute() throws Exception {
        onPreExecuteSafely();
    }

    protected void onPreExecuteSafely() throws Exception {
    }

    // ---------- 后台 ----------

    @Override
    protected Result doInBackground(Params... params) throws Exception {
        return doInBackgroundSafely(params);
    }

    protected Result doInBackgroundSafely(Params... params) throws Exception {
        // The default returns null, so a subclass that doesn't override this always delivers null.
        return null;
    }

    // ---------- 结果（主线程），e 为后台抛出的异常，没有异常时为 null ----------

    @Override
    protected void onPostExecute(Result result, Exception e) throws Exception {
        if (e != null) {
            LogUtil.debug("SafeTask", getClass().getName() + " failed: " + e);
        }
        // The exception is passed on, so a subclass must check e before using result, which is
        // null after a failure.
        onPostExecuteSafely(result, e);
    }

    protected void onPostExecuteSafely(Result result, Exception e) throws Exception {
    }

    // ---------- 取消（主线程） ----------

    @Override
    protected void onCancelled() throws Exception {
        onCancelledSafely();
    }

    protected void onCancelledSafely() {
    }
}
