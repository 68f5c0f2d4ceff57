package com.fendanix.hiibook.tasks.async;

/**
 * 安全的异步任务：后台抛出的异常不会让程序崩溃，而是和结果一起交给主线程。
 * <p>
 * 子类覆盖一个后台方法（doInBackground、doInBackgroundSafely、loadInBackground、fetchContacts、
 * runAction、runActions 之一）和一个结果方法（onPostExecute、onPostExecuteSafely、onResult、
 * onResultReady、afterRun、onPostLoad、onContactsLoaded、onContactsResult 之一），这些名字依次
 * 传递，未覆盖的就交给下一个。执行前依次调用 onPreExecuteSafely、beforeRun；
 * 取消时调用 onCancelledSafely。safeExecute、executeSafely、executeTask、start 都等同于 execute。
 */
public abstract class SafeTask<Params, Progress, Result> extends CustomAsyncTask<Params, Progress, Result> {

    public SafeTask() {
    }

    public CustomAsyncTask<Params, Progress, Result> safeExecute(Params... params) {
        return execute(params);
    }

    public CustomAsyncTask<Params, Progress, Result> executeSafely(Params... params) {
        return execute(params);
    }

    public CustomAsyncTask<Params, Progress, Result> executeTask(Params... params) {
        return execute(params);
    }

    public CustomAsyncTask<Params, Progress, Result> start(Params... params) {
        return execute(params);
    }

    public boolean cancelTask(boolean mayInterruptIfRunning) {
        return cancel(mayInterruptIfRunning);
    }

    // ---------- 执行前 ----------

    @Override
    protected void onPreExecute() throws Exception {
        onPreExecuteSafely();
    }

    protected void onPreExecuteSafely() throws Exception {
        beforeRun();
    }

    protected void beforeRun() throws Exception {
    }

    // ---------- 后台 ----------

    @Override
    protected Result doInBackground(Params... params) throws Exception {
        return doInBackgroundSafely(params);
    }

    protected Result doInBackgroundSafely(Params... params) throws Exception {
        return loadInBackground(params);
    }

    protected Result loadInBackground(Params... params) throws Exception {
        return fetchContacts(params);
    }

    protected Result fetchContacts(Params... params) throws Exception {
        return runAction(params);
    }

    protected Result runAction(Params... params) throws Exception {
        return runActions(params);
    }

    protected Result runActions(Params... params) throws Exception {
        return null;
    }

    // ---------- 结果（主线程），e 为后台抛出的异常，没有异常时为 null ----------

    @Override
    protected void onPostExecute(Result result, Exception e) throws Exception {
        if (e != null) {
            LogUtil.debug("SafeTask", getClass().getName() + " failed: " + e);
        }
        onPostExecuteSafely(result, e);
    }

    protected void onPostExecuteSafely(Result result, Exception e) throws Exception {
        onResult(result, e);
    }

    protected void onResult(Result result, Exception e) throws Exception {
        onResultReady(result, e);
    }

    protected void onResultReady(Result result, Exception e) throws Exception {
        afterRun(result, e);
    }

    protected void afterRun(Result result, Exception e) throws Exception {
        onPostLoad(result, e);
    }

    protected void onPostLoad(Result result, Exception e) throws Exception {
        onContactsLoaded(result, e);
    }

    protected void onContactsLoaded(Result result, Exception e) throws Exception {
        onContactsResult(result, e);
    }

    protected void onContactsResult(Result result, Exception e) throws Exception {
    }

    // ---------- 取消（主线程） ----------

    @Override
    protected void onCancelled() throws Exception {
        onCancelledSafely();
    }

    protected void onCancelledSafely() {
    }
}
