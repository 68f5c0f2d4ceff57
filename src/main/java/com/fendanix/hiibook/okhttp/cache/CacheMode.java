package com.fendanix.hiibook.okhttp.cache;

/**
 * How a request uses a local cache. Requests here always go to the network and store nothing,
 * which is the one mode there is.
 */
public enum CacheMode {
    NO_CACHE
}
