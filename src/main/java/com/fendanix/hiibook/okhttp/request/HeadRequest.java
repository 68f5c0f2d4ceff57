package com.fendanix.hiibook.okhttp.request;

import okhttp3.Request;

/**
 * A HEAD whose params are sent as the query string.
 */
public class HeadRequest extends BaseRequest<HeadRequest> {

    public HeadRequest(String url) {
        super(url);
    }

    @Override
    protected Request generateRequest(Request.Builder builder) {
        return builder.url(urlWithParams()).head().build();
    }
}
