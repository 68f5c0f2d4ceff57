package com.fendanix.hiibook.downloader;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Limits a download listener to the addresses added to it.
 */
public class DownloadStatusConfiguration {

    private final Set<String> listenUrls;

    private DownloadStatusConfiguration(Set<String> listenUrls) {
        this.listenUrls = Collections.unmodifiableSet(listenUrls);
    }

    /**
     * Whether a listener with this configuration hears about url (every address when none were
     * added).
     */
    boolean listensTo(String url) {
        return listenUrls.isEmpty() || listenUrls.contains(url);
    }

    public static class Builder {

        private final Set<String> listenUrls = new HashSet<String>();

        public Builder() {
        }

        public Builder addListenUrl(String url) {
            listenUrls.add(url);
            return this;
        }

        public DownloadStatusConfiguration build() {
            return new DownloadStatusConfiguration(new HashSet<String>(listenUrls));
        }
    }
}
