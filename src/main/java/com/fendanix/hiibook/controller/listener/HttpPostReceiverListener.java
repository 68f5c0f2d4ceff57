package com.fendanix.hiibook.controller.listener;

import com.google.gson.JsonElement;
import com.fendanix.hiibook.model.netclient.res.ResultHead;

/**
 * Receives the reply of a form POST to the app's API server: a request id or status, the reply,
 * the request's path or code, and the caller's own object.
 */
public interface HttpPostReceiverListener {

    void onPostResult(int status, ResultHead<JsonElement> result, String url, Object tag);
}
