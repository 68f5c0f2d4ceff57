package com.fendanix.hiibook.downloader;

/**
 * Why a download, a detection or a delete failed: the address, a type (one of the TYPE_
 * constants) and the message or cause.
 */
public class FailReason extends Exception {

    /**
     * The address is not a valid http(s) address.
     */
    public static final String TYPE_URL_ILLEGAL = "url_illegal";
    /**
     * The file could not be written (the storage is full or not writable).
     */
    public static final String TYPE_STORAGE_SPACE_IS_FULL = "storage_space_is_full";
    /**
     * The server could not be reached or refused the file.
     */
    public static final String TYPE_NETWORK_DENIED = "network_denied";
    /**
     * The server did not answer in time.
     */
    public static final String TYPE_NETWORK_TIMEOUT = "network_timeout";
    /**
     * Anything else.
     */
    public static final String TYPE_UNKNOWN = "unknown";

    private final String url;
    private final String type;

    public FailReason(String url, String message, String type) {
        super(message);
        this.url = url;
        this.type = type;
    }

    public FailReason(String url, Throwable cause, String type) {
        super(cause == null ? null : cause.getMessage(), cause);
        this.url = url;
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public String getType() {
        return type;
    }
}
