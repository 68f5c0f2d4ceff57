package com.fendanix.hiibook.okhttp.request;

import okhttp3.Request;

/**
 * A POST whose params are sent as a form body (application/x-www-form-urlencoded).
 */
public class PostRequest extends BaseRequest<PostRequest> {

    public PostRequest(String url) {
        super(url);
    }

    @Override
    protected Request generateRequest(Request.Builder builder) {
        return builder.url(url).post(generateFormBody()).build();
    }
}
