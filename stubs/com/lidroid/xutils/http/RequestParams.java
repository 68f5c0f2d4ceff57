// Stand-in for xUtils 2 (com.lidroid.xutils, not served by Maven Central): the query and form parameters of a request.
package com.lidroid.xutils.http;

import java.util.ArrayList;
import java.util.List;

/** A name may be added more than once; every pair is sent, in the order added. */
public class RequestParams {
    private final List<String[]> queryStringParams = new ArrayList<String[]>();
    private final List<String[]> bodyParams = new ArrayList<String[]>();

    public void addQueryStringParameter(String name, String value) {
        queryStringParams.add(new String[]{name, value});
    }

    public void addBodyParameter(String name, String value) {
        bodyParams.add(new String[]{name, value});
    }

    /** Name/value pairs for the URL's query string. */
    public List<String[]> getQueryStringParams() {
        return queryStringParams;
    }

    /** Name/value pairs for the form body. */
    public List<String[]> getBodyParams() {
        return bodyParams;
    }
}
