package com.fendanix.hiibook.okhttp.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Request headers, one value a name, in the order they were put.
 */
public class HttpHeaders {

    public final LinkedHashMap<String, String> headersMap = new LinkedHashMap<String, String>();

    public HttpHeaders() {
    }

    /**
     * A name put again replaces its earlier value.
     */
    public void put(String key, String value) {
        if (key == null || value == null) {
            return;
        }
        headersMap.put(key, value);
    }

    /**
     * Copies every header of headers over the ones here.
     */
    public void put(HttpHeaders headers) {
        if (headers == null) {
            return;
        }
        for (Map.Entry<String, String> entry : headers.headersMap.entrySet()) {
            headersMap.put(entry.getKey(), entry.getValue());
        }
    }

    @Override
    public String toString() {
        return headersMap.toString();
    }
}
