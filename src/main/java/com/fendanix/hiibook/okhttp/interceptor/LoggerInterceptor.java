/*
 * An okhttp interceptor that logs each request before passing it down the chain and, when
 * showResponse is set, logs the reply once it returns. Request bodies are serialized into a
 * separate buffer to be read. Response bodies are consumed and replaced by an in-memory body
 * holding the same text. Only bodies whose media type looks textual have their contents logged.
 */
package com.fendanix.hiibook.okhttp.interceptor;

import com.fendanix.hiibook.utils.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;

/**
 * Logs each request (method, address, headers and a text body) and, when showResponse is set, the
 * reply's code and text body, through the app's Log under tag.
 */
public class LoggerInterceptor implements Interceptor {

    private final String tag;
    private final boolean showResponse;

    public LoggerInterceptor(String tag, boolean showResponse) {
        this.tag = tag;
        this.showResponse = showResponse;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        logRequest(request);
        // Logging happens before proceed, so a request is logged even when the call then fails
        // with an exception.
        Response response = chain.proceed(request);
        if (!showResponse) {
            return response;
        }
        return logResponse(response);
    }

    private void logRequest(Request request) {
        StringBuilder sb = new StringBuilder();
        sb.append(request.method()).append(' ').append(request.url());
        if (request.headers().size() > 0) {
            sb.append("\nheaders: ").append(request.headers().toString().trim());
        }
        if (request.body() != null && isText(request.body().contentType())) {
            try {
                Buffer buffer = new Buffer();
                // writeTo serializes the body into a fresh Buffer; readUtf8 then decodes those
                // bytes as UTF-8, whatever charset the body declares.
                request.body().writeTo(buffer);
                sb.append("\nbody: ").append(buffer.readUtf8());
            } catch (IOException e) {
                sb.append("\nbody: (").append(e.getMessage()).append(')');
            }
        }
        Log.debug(tag, sb.toString());
    }

    /**
     * A text body is read here and handed on in a new body, since a body can be read only once.
     */
    private Response logResponse(Response response) throws IOException {
        StringBuilder sb = new StringBuilder();
        sb.append(response.code()).append(' ').append(response.request().url());
        ResponseBody body = response.body();
        if (body != null && isText(body.contentType())) {
            // string() reads the whole body into memory and closes it, which is why the response
            // is rebuilt with a body made from the same text and content type.
            String text = body.string();
            sb.append("\nbody: ").append(text);
            Log.debug(tag, sb.toString());
            return response.newBuilder().body(ResponseBody.create(body.contentType(), text)).build();
        }
        Log.debug(tag, sb.toString());
        return response;
    }

    private boolean isText(MediaType mediaType) {
        if (mediaType == null) {
            return false;
        }
        String subtype = mediaType.subtype();
        // A null media type, for example when no Content-Type is given, is never logged.
        // "application/json; charset=utf-8" has subtype "json" and counts as text; "image/png"
        // does not.
        return "text".equals(mediaType.type()) || subtype.contains("json") || subtype.contains("xml")
                || subtype.contains("html") || subtype.contains("x-www-form-urlencoded");
    }
}
