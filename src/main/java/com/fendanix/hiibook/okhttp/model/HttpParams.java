package com.fendanix.hiibook.okhttp.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Request parameters in the order they were put. A POST sends them as its form body, a GET as its
 * query string.
 */
public class HttpParams {

    /**
     * Each key keeps its values in order. put(key, value) leaves one value under the key.
     */
    public final LinkedHashMap<String, List<String>> urlParamsMap = new LinkedHashMap<String, List<String>>();

    public HttpParams() {
    }

    /**
     * Replaces what the key held, so a parameter put twice (the token from two callbacks, for
     * example) is sent once, with the last value.
     */
    public void put(String key, String value) {
        if (key == null) {
            return;
        }
        List<String> values = new ArrayList<String>();
        values.add(value == null ? "" : value);
        urlParamsMap.put(key, values);
    }

    /**
     * Copies every key of params over the keys here.
     */
    public void put(HttpParams params) {
        if (params == null) {
            return;
        }
        for (Map.Entry<String, List<String>> entry : params.urlParamsMap.entrySet()) {
            urlParamsMap.put(entry.getKey(), new ArrayList<String>(entry.getValue()));
        }
    }

    @Override
    public String toString() {
        return urlParamsMap.toString();
    }
}
