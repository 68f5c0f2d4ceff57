// Stand-in for xUtils 2 (com.lidroid.xutils, not served by Maven Central): HTTP request methods.
package com.lidroid.xutils.http.client;

public class HttpRequest {

    public enum HttpMethod {
        GET, POST
    }
}
