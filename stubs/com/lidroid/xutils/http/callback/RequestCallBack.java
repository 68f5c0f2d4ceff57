// Stand-in for xUtils 2 (com.lidroid.xutils, not served by Maven Central): receives a request's outcome on the
// main thread.
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public abstract class RequestCallBack<T> {

    /** Called when the request is sent. */
    public void onStart() {
    }

    public void onLoading(long total, long current, boolean isUploading) {
    }

    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    /**
     * @param msg the response body for an HTTP error status, or the failure's message
     */
    public abstract void onFailure(HttpException error, String msg);
}
