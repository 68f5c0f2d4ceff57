package com.fendanix.hiibook.controller.callback;

import android.support.annotation.Nullable;

import com.google.gson.JsonElement;
import com.fendanix.hiibook.controller.listener.HttpPostReceiverListener;
import com.fendanix.hiibook.model.netclient.res.ResultHead;
import com.fendanix.hiibook.okhttp.callback.BaseCallback;
import com.fendanix.hiibook.okhttp.request.BaseRequest;
import com.fendanix.hiibook.utils.GsonUtils;
import com.fendanix.hiibook.utils.Log;

import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The older line's form POST (its HttpController.receiverPostData) on the main line's
 * asynchronous request: the form fields are added before the request is built, the reply
 * {code, message, body} goes to the listener with the request's method and the caller's object.
 * A failed call reaches the listener as code 1005; an unreadable reply reaches nobody.
 */
public class PostReceiverCallback extends BaseCallback<ResultHead<JsonElement>> {

    private final String method;
    private final Map<String, String> paramMap;
    private final Object tempOjb;
    private final HttpPostReceiverListener receiverListener;

    public PostReceiverCallback(String method, Map<String, String> paramMap, Object tempOjb,
                                HttpPostReceiverListener receiverListener) {
        this.method = method;
        this.paramMap = paramMap;
        this.tempOjb = tempOjb;
        this.receiverListener = receiverListener;
    }

    @Override
    public void onBefore(BaseRequest request) {
        super.onBefore(request);
        for (Map.Entry<String, String> entry : paramMap.entrySet()) {
            request.params(entry.getKey(), entry.getValue());
        }
    }

    @Override
    public ResultHead<JsonElement> parseNetworkResponse(Response response) throws Exception {
        String json = response.body().string();
        Log.info("PostReceiverCallback", method + " net json:" + json);
        return GsonUtils.parseResultHead(json);
    }

    @Override
    public void onResponse(boolean isFromCache, ResultHead<JsonElement> res, Request request,
                           @Nullable Response response) {
        if (res != null) {
            res.setMethod(method);
            receiverListener.onPostResult(res.getCode(), res, res.getMessage(), tempOjb);
        }
    }

    @Override
    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
        String message = e == null ? null : e.getMessage();
        Log.info("PostReceiverCallback", method + " error net json:" + message);
        ResultHead<JsonElement> res = new ResultHead<JsonElement>();
        res.setCode(1005);
        res.setMethod(method);
        res.setMessage(message);
        receiverListener.onPostResult(1005, res, message, tempOjb);
    }
}
