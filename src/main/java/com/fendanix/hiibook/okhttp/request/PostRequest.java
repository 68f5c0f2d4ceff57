package com.fendanix.hiibook.okhttp.request;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * A POST whose params are sent as a form body (application/x-www-form-urlencoded), or, after
 * upJson, whose body is that JSON text.
 */
public class PostRequest extends BaseRequest<PostRequest> {

    private String json;

    public PostRequest(String url) {
        super(url);
    }

    @Override
    protected Request generateRequest(Request.Builder builder) {
        if (json != null) {
            return builder.url(url).post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                    json)).build();
        }
        return builder.url(url).post(generateFormBody()).build();
    }

    /**
     * Sends json as the body (application/json) instead of the form.
     */
    public PostRequest upJson(String json) {
        this.json = json;
        return this;
    }
}
