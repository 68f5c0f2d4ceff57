package com.fendanix.hiibook.okhttp.cookie.store;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * Where CookieJarImpl keeps the cookies servers set.
 */
public interface CookieStore {

    /**
     * Keeps the cookies a response from url set, replacing older ones of the same name, domain
     * and path.
     */
    void add(HttpUrl url, List<Cookie> cookies);

    /**
     * The unexpired cookies that match url.
     */
    List<Cookie> get(HttpUrl url);
}
