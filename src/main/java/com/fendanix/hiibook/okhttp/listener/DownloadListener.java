package com.fendanix.hiibook.okhttp.listener;

import okhttp3.Callback;

/**
 * The callback of OkHttpUtils.download: okhttp's Callback for the reply, plus the progress of the
 * reply body as it is read, reported by the client BodyWrapper builds.
 */
public abstract class DownloadListener implements Callback {

    /**
     * Called on okhttp's thread each time a part of the body has been read. contentLength is -1
     * when the reply does not say; done is true once the body has been read to its end.
     */
    public abstract void onProgress(long bytesRead, long contentLength, boolean done);
}
