package com.fendanix.hiibook.okhttp.callback;

import android.support.annotation.Nullable;

import com.fendanix.hiibook.okhttp.request.BaseRequest;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The callback of an asynchronous request (BaseRequest.execute). In order:
 * <ol>
 * <li>onBefore, on the thread that calls execute, before the request is built, so it can still
 * add params and headers;</li>
 * <li>parseNetworkResponse, on okhttp's thread, looks at a successful reply and may turn it into
 * T; when it gives null, parseResponse is asked for T. The reply body
 * can be read by both: each read gets the whole body;</li>
 * <li>onResponse with T, or onError when the call failed, the reply was not 2xx or parsing threw;</li>
 * <li>onAfter, whatever the outcome.</li>
 * </ol>
 * Steps 3 and 4 run on the main thread. isFromCache is always false: nothing is cached.
 */
public abstract class BaseCallback<T> {

    public BaseCallback() {
    }

    public void onBefore(BaseRequest request) {
    }

    /**
     * null leaves the reply to parseResponse.
     */
    public T parseNetworkResponse(Response response) throws Exception {
        return null;
    }

    public T parseResponse(Response response) throws Exception {
        return null;
    }

    public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {
    }

    /**
     * response is null when no reply came (e is then the I/O error).
     */
    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
    }

    /**
     * t is null after an error, e is null after a success.
     */
    public void onAfter(boolean isFromCache, @Nullable T t, Call call, @Nullable Response response,
                        @Nullable Exception e) {
    }
}
