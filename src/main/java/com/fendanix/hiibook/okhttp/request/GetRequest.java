package com.fendanix.hiibook.okhttp.request;

import okhttp3.Request;

/**
 * A GET whose params are sent as the query string.
 */
public class GetRequest extends BaseRequest<GetRequest> {

    public GetRequest(String url) {
        super(url);
    }

    @Override
    protected Request generateRequest(Request.Builder builder) {
        return builder.url(urlWithParams()).get().build();
    }
}
