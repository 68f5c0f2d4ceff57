/*
 * Builds a copy of an OkHttp client whose network interceptor swaps each reply body for a counting
 * wrapper. As the caller reads the body, each chunk adds to a running total, and
 * listener.onProgress receives that total, the full length and whether the end was reached. The
 * client passed in is left unchanged, because newBuilder produces a separate client.
 */
package com.fendanix.hiibook.okhttp.body;

import com.fendanix.hiibook.okhttp.listener.DownloadListener;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

/**
 * Wraps reply bodies so that reading them reports progress to a DownloadListener.
 */
public class BodyWrapper {

    /**
     * A client like the given one whose reply bodies report to listener as they are read.
     */
    public static OkHttpClient wrapWithListener(OkHttpClient client, final DownloadListener listener) {
        return client.newBuilder()
                .addNetworkInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Response response = chain.proceed(chain.request());
                        return response.newBuilder()
                                .body(new ProgressResponseBody(response.body(), listener))
                                .build();
                    }
                })
                .build();
    }

    private static class ProgressResponseBody extends ResponseBody {

        private final ResponseBody body;
        private final DownloadListener listener;
        private BufferedSource source;

        ProgressResponseBody(ResponseBody body, DownloadListener listener) {
            this.body = body;
            this.listener = listener;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() {
            // This is -1 when the length is unknown, and that -1 goes to the listener unchanged.
            return body.contentLength();
        }

        @Override
        public BufferedSource source() {
            // The source is built once and reused, so a single ForwardingSource holds the running
            // count for the life of this body.
            if (source == null) {
                source = Okio.buffer(counting(body.source()));
            }
            return source;
        }

        private Source counting(Source delegate) {
            return new ForwardingSource(delegate) {
                long totalRead = 0L;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long read = super.read(sink, byteCount);
                    // At end of stream read is -1, which adds nothing. For example, reads of 8192
                    // and 1808 bytes report 8192 and then 10000, and the final call repeats 10000
                    // with done set to true, all on the thread that reads the body.
                    totalRead += read != -1 ? read : 0;
                    listener.onProgress(totalRead, body.contentLength(), read == -1);
                    return read;
                }
            };
        }
    }
}
