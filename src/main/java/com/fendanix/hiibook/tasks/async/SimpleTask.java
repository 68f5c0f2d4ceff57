/*
 * Fixes the parameter types to Object and makes both base hooks final, so subclasses supply only
 * doInBackground() and onResult.
 */
package com.fendanix.hiibook.tasks.async;

/**
 * 不带参数的简单异步任务：doInBackground() 在后台执行，返回值交给主线程的 onResult。
 */
public abstract class SimpleTask<Result> extends CustomAsyncTask<Object, Object, Result> {

    protected abstract Result doInBackground();

    protected void onResult(Result result) {
    }

    @Override
    protected final Result doInBackground(Object... params) throws Exception {
        return doInBackground();
    }

    @Override
    protected final void onPostExecute(Result result, Exception e) {
        if (e != null) {
            LogUtil.debug("SimpleTask", getClass().getName() + " failed: " + e);
        }
        // Still called after a failure, with a null result.
        onResult(result);
    }
}
