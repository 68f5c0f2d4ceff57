package com.fendanix.hiibook.okhttp.builder;

/**
 * What OkHttpUtils.upload() hands out. The app sends its uploads as form POSTs
 * (OkHttpUtils.post) and to the storage service, so nothing is set on this builder.
 */
public class UploadRequestBuilder {

    public UploadRequestBuilder() {
    }
}
