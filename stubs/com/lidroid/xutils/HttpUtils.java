// Stand-in for xUtils 2 (com.lidroid.xutils, not served by Maven Central): asynchronous HTTP requests, handed on to
// okhttp3. It keeps no response cache.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpUtils {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** Socket read timeout in ms. */
    private int soTimeout = 15 * 1000;

    public HttpUtils() {
    }

    /** This stand-in caches no responses, so the expiry has no effect. */
    public HttpUtils configDefaultHttpCacheExpiry(long defaultExpiry) {
        return this;
    }

    /** This stand-in caches no responses, so the size has no effect. */
    public HttpUtils configHttpCacheSize(int httpCacheSize) {
        return this;
    }

    public HttpUtils configSoTimeout(int timeout) {
        this.soTimeout = timeout;
        return this;
    }

    /**
     * Sends the request on a background thread. The query-string parameters go on the URL, the
     * body parameters in a form body (POST). The body of a 2xx response goes to onSuccess, any
     * other status or a network failure to onFailure; both on the main thread.
     */
    public void send(HttpRequest.HttpMethod method, String url, RequestParams params,
                     final RequestCallBack<String> callBack) {
        HttpUrl parsed = HttpUrl.parse(url);
        if (parsed == null) {
            deliverFailure(callBack, new HttpException(0, "bad url: " + url), "bad url: " + url);
            return;
        }
        HttpUrl.Builder urlBuilder = parsed.newBuilder();
        FormBody.Builder body = new FormBody.Builder();
        if (params != null) {
            for (String[] pair : params.getQueryStringParams()) {
                urlBuilder.addQueryParameter(pair[0], pair[1]);
            }
            for (String[] pair : params.getBodyParams()) {
                body.add(pair[0], pair[1] == null ? "" : pair[1]);
            }
        }
        Request.Builder request = new Request.Builder().url(urlBuilder.build());
        if (method == HttpRequest.HttpMethod.POST) {
            request.post(body.build());
        } else {
            request.get();
        }
        OkHttpClient client = new OkHttpClient.Builder()
                .readTimeout(soTimeout, TimeUnit.MILLISECONDS)
                .build();
        if (callBack != null) {
            callBack.onStart();
        }
        client.newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliverFailure(callBack, new HttpException(e), e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final int code = response.code();
                final String text;
                try {
                    text = response.body().string();
                } finally {
                    response.close();
                }
                if (!response.isSuccessful()) {
                    deliverFailure(callBack, new HttpException(code, response.message()), text);
                    return;
                }
                if (callBack != null) {
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(new ResponseInfo<String>(code, text));
                        }
                    });
                }
            }
        });
    }

    private static void deliverFailure(final RequestCallBack<String> callBack, final HttpException error,
                                       final String msg) {
        if (callBack == null) {
            return;
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(error, msg);
            }
        });
    }
}
