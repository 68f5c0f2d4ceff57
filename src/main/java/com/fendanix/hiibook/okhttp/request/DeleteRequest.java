package com.fendanix.hiibook.okhttp.request;

import okhttp3.Request;

/**
 * A DELETE whose params are sent as a form body.
 */
public class DeleteRequest extends BaseRequest<DeleteRequest> {

    public DeleteRequest(String url) {
        super(url);
    }

    @Override
    protected Request generateRequest(Request.Builder builder) {
        return builder.url(url).delete(generateFormBody()).build();
    }
}
