package com.fendanix.hiibook.okhttp.request;

import okhttp3.Request;

/**
 * A PUT whose params are sent as a form body.
 */
public class PutRequest extends BaseRequest<PutRequest> {

    public PutRequest(String url) {
        super(url);
    }

    @Override
    protected Request generateRequest(Request.Builder builder) {
        return builder.url(url).put(generateFormBody()).build();
    }
}
