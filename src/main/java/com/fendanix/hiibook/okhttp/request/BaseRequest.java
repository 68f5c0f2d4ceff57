/*
 * Base for the method-specific requests. The constructor seeds params and headers from the
 * OkHttpUtils singleton, the chained setters add to them, and execute turns them into an okhttp
 * call. newCall copies the headers into a Request.Builder and lets the subclass add url, method
 * and body through generateRequest. It then uses either the shared client or a per-request copy of
 * it. The callback form of execute buffers the reply, checks the status and runs both parse steps
 * on okhttp's thread, then posts the outcome to the handler OkHttpUtils supplies.
 */
package com.fendanix.hiibook.okhttp.request;

import android.os.Handler;

import com.fendanix.hiibook.okhttp.OkHttpUtils;
import com.fendanix.hiibook.okhttp.callback.BaseCallback;
import com.fendanix.hiibook.okhttp.https.HttpsUtils;
import com.fendanix.hiibook.okhttp.model.HttpHeaders;
import com.fendanix.hiibook.okhttp.model.HttpParams;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;

/**
 * One HTTP request, set up by chained calls and sent by execute. R is the concrete request type,
 * which every setter returns. Params and headers set on OkHttpUtils come first and the request's
 * own replace them.
 */
public abstract class BaseRequest<R extends BaseRequest> {

    protected final String url;
    protected Object tag;
    protected final HttpParams params = new HttpParams();
    protected final HttpHeaders headers = new HttpHeaders();
    /**
     * null means the client's own HTTPS setup; an empty array means the platform's trusted roots.
     */
    protected InputStream[] certificates;
    protected final List<Interceptor> interceptors = new ArrayList<Interceptor>();

    public BaseRequest(String url) {
        this.url = url;
        OkHttpUtils utils = OkHttpUtils.getInstance();
        // Global params and headers are copied at construction, so later changes on OkHttpUtils
        // don't reach requests already made. Puts on this request come later and replace global
        // keys of the same name.
        if (utils.getParams() != null) {
            params.put(utils.getParams());
        }
        if (utils.getHeaders() != null) {
            headers.put(utils.getHeaders());
        }
    }

    /**
     * The tag OkHttpUtils.cancelTag cancels the request by.
     */
    @SuppressWarnings("unchecked")
    public R tag(Object tag) {
        this.tag = tag;
        // The unchecked cast holds because each subclass binds R to itself, as in GetRequest
        // extends BaseRequest<GetRequest>.
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R params(String key, String value) {
        params.put(key, value);
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R params(HttpParams httpParams) {
        params.put(httpParams);
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R headers(String key, String value) {
        headers.put(key, value);
        return (R) this;
    }

    /**
     * The certificates the HTTPS server's chain must lead to; none (the app always passes none)
     * means the platform's trusted roots.
     */
    @SuppressWarnings("unchecked")
    public R setCertificates(InputStream... certificates) {
        this.certificates = certificates;
        return (R) this;
    }

    /**
     * The okhttp request for this method, url, headers and body.
     */
    protected abstract Request generateRequest(Request.Builder builder);

    /**
     * The form body of the params (empty when there are none).
     */
    protected RequestBody generateFormBody() {
        okhttp3.FormBody.Builder form = new okhttp3.FormBody.Builder();
        // Each value of each key becomes one form field, in put order; params a=1 and b=2 give the
        // body a=1&b=2.
        for (Map.Entry<String, List<String>> entry : params.urlParamsMap.entrySet()) {
            for (String value : entry.getValue()) {
                form.add(entry.getKey(), value);
            }
        }
        return form.build();
    }

    /**
     * url with the params appended as its query string.
     */
    protected String urlWithParams() {
        StringBuilder sb = new StringBuilder(url);
        // When url already carries a query, the first param joins it with '&': "x?p=1" with a=1
        // gives "x?p=1&a=1", while "x" with a=1 and b=2 gives "x?a=1&b=2".
        boolean first = url.indexOf('?') < 0;
        for (Map.Entry<String, List<String>> entry : params.urlParamsMap.entrySet()) {
            for (String value : entry.getValue()) {
                sb.append(first ? '?' : '&');
                first = false;
                try {
                    // URLEncoder applies form encoding, so a space becomes '+' and '&' inside a
                    // value becomes "%26".
                    sb.append(java.net.URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                            .append(java.net.URLEncoder.encode(value, "UTF-8"));
                } catch (java.io.UnsupportedEncodingException e) {
                    // Java requires every platform to support UTF-8, so this branch is not reached
                    // in practice.
                    throw new AssertionError(e);
                }
            }
        }
        return sb.toString();
    }

    private Call newCall() {
        Request.Builder builder = new Request.Builder().tag(tag);
        for (Map.Entry<String, String> entry : headers.headersMap.entrySet()) {
            // Headers go on the builder before generateRequest, so the subclass builds on a
            // builder that already holds them.
            builder.header(entry.getKey(), entry.getValue());
        }
        Request request = generateRequest(builder);
        OkHttpClient client = OkHttpUtils.getInstance().getOkHttpClient();
        // A separate client is built only when there is something to add. newBuilder shares the
        // connection pool and dispatcher of the shared client, which itself stays unchanged.
        if (!interceptors.isEmpty() || (certificates != null && certificates.length > 0)) {
            OkHttpClient.Builder clientBuilder = client.newBuilder();
            for (Interceptor interceptor : interceptors) {
                clientBuilder.addInterceptor(interceptor);
            }
            if (certificates != null && certificates.length > 0) {
                // Only trust certificates are passed, so the connection presents no client
                // certificate.
                clientBuilder.sslSocketFactory(HttpsUtils.getSslSocketFactory(certificates, null, null));
            }
            client = clientBuilder.build();
        }
        return client.newCall(request);
    }

    /**
     * Sends the request and waits for the reply.
     */
    public Response execute() throws IOException {
        return newCall().execute();
    }

    /**
     * Sends the request in the background and reports to callback (see BaseCallback for the
     * order and threads).
     */
    public <T> void execute(final BaseCallback<T> callback) {
        // onBefore runs before newCall, so params and headers it adds go into the built request.
        callback.onBefore(this);
        final Handler handler = OkHttpUtils.getInstance().getHandler();
        newCall().enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliverError(handler, callback, call, null, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                final Response readable;
                try {
                    // The body is read into memory first so both parse methods and onResponse can
                    // each read it; a read failure goes to onError with the original response.
                    readable = rereadable(response);
                } catch (IOException e) {
                    deliverError(handler, callback, call, response, e);
                    return;
                }
                // A non-2xx reply still arrives with its body buffered, so onError can read the
                // error body.
                if (!readable.isSuccessful()) {
                    deliverError(handler, callback, call, readable,
                            new IllegalStateException("HTTP " + readable.code() + " " + readable.message()));
                    return;
                }
                final T t;
                try {
                    // Parsing runs on okhttp's thread, not the handler's. Any exception it throws,
                    // unchecked ones included, is sent to onError.
                    T parsed = callback.parseNetworkResponse(readable);
                    if (parsed == null) {
                        parsed = callback.parseResponse(readable);
                    }
                    t = parsed;
                } catch (Exception e) {
                    deliverError(handler, callback, call, readable, e);
                    return;
                }
                final Call finalCall = call;
                // onResponse and onAfter are posted in one Runnable, so they run back to back, in
                // that order, on the handler's thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResponse(false, t, finalCall.request(), readable);
                        callback.onAfter(false, t, finalCall, readable, null);
                    }
                });
            }
        });
    }

    private static <T> void deliverError(Handler handler, final BaseCallback<T> callback, final Call call,
                                         final Response response, final Exception e) {
        // Each failure path (I/O error, bad status, parse exception) ends here, so onAfter follows
        // onError exactly as it follows onResponse.
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(false, call, response, e);
                callback.onAfter(false, null, call, response, e);
            }
        });
    }

    /**
     * The reply with its body read into memory, so that every read of response.body() gets the
     * whole body again.
     */
    private static Response rereadable(Response response) throws IOException {
        ResponseBody body = response.body();
        final MediaType contentType = body.contentType();
        // bytes() reads and closes the original body. Each source() call returns a new Buffer
        // written from the same array, so every read starts at the first byte: a 120-byte body
        // reports contentLength 120 and yields all 120 bytes on each read.
        final byte[] bytes = body.bytes();
        ResponseBody copy = new ResponseBody() {
            @Override
            public MediaType contentType() {
                return contentType;
            }

            @Override
            public long contentLength() {
                return bytes.length;
            }

            @Override
            public BufferedSource source() {
                return new Buffer().write(bytes);
            }
        };
        return response.newBuilder().body(copy).build();
    }
}
