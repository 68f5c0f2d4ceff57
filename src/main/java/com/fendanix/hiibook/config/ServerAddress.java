package com.fendanix.hiibook.config;

/**
 * The one setting every server address is read through. Without the Java system property
 * {@value #PROPERTY} each address stays the code's own value. With it, for example
 * {@code -Dhiibook.server=http://127.0.0.1:18080}, the scheme, host and port of the address are
 * replaced by the property's and its path is kept:
 * {@code "https://message.vendor.example/upload"} becomes {@code "http://127.0.0.1:18080/upload"}.
 */
public class ServerAddress {

    public static final String PROPERTY = "hiibook.server";
    /**
     * The push server (HiibookPushService) listens on a port of its own, so its address is read
     * through this property; without it the push address follows {@value #PROPERTY} too.
     */
    public static final String PUSH_PROPERTY = "hiibook.push.server";
    /**
     * The older line's netty servers (netclient.Client, netclient.FileClient) have ports of their
     * own, given as {@code tcp://host:port}; without them they follow {@value #PROPERTY} too.
     */
    public static final String NETTY_PROPERTY = "hiibook.netty.server";
    public static final String NETTY_FILE_PROPERTY = "hiibook.netty.file.server";

    /**
     * The property is read on every call, so an address built after the property is set sees it.
     * Constant reads its addresses once, when the class loads.
     */
    public static String of(String defaultUrl) {
        return of(PROPERTY, defaultUrl);
    }

    /** As of(String), with the system property named property, else {@value #PROPERTY}. */
    public static String of(String property, String defaultUrl) {
        String server = System.getProperty(property);
        if (server == null || server.trim().length() == 0) {
            server = System.getProperty(PROPERTY);
        }
        if (server == null || server.trim().length() == 0 || defaultUrl == null) {
            return defaultUrl;
        }
        server = server.trim();
        if (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        // scheme://host:port ends at the first "/" after "://"; an address without a scheme is
        // taken as host:port followed by the path.
        int hostStart = defaultUrl.indexOf("://");
        hostStart = hostStart < 0 ? 0 : hostStart + 3;
        int pathStart = defaultUrl.indexOf('/', hostStart);
        String path = pathStart < 0 ? "" : defaultUrl.substring(pathStart);
        return server + path;
    }
}
