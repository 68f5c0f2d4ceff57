package com.fendanix.hiibook.okhttp.request;

import okhttp3.Request;

/**
 * An OPTIONS request whose params are sent as the query string.
 */
public class OptionsRequest extends BaseRequest<OptionsRequest> {

    public OptionsRequest(String url) {
        super(url);
    }

    @Override
    protected Request generateRequest(Request.Builder builder) {
        return builder.url(urlWithParams()).method("OPTIONS", null).build();
    }
}
