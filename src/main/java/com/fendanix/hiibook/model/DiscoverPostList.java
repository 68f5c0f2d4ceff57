package com.fendanix.hiibook.model;

import java.io.Serializable;
import java.util.List;

/**
 * One page of the discover feed (/secret/findPagingPostList). postId is the server's cursor for
 * the next request; the page is cached with ACache, so it is Serializable.
 */
public class DiscoverPostList implements Serializable {

    private static final long serialVersionUID = 1L;

    private int postId;
    private int pages;
    private List<DiscoveryPost> discoveryPosts;

    public int getPostId() {
        return postId;
    }

    public int getPages() {
        return pages;
    }

    public List<DiscoveryPost> getDiscoveryPosts() {
        return discoveryPosts;
    }
}
