package com.fendanix.hiibook.downloader.listener;

import com.fendanix.hiibook.downloader.DownloadFileInfo;

/**
 * A download listener that is also told when a download is tried again after a network error.
 */
public interface OnRetryableFileDownloadStatusListener extends OnFileDownloadStatusListener {

    /**
     * retryTimes counts the tries after the first one.
     */
    default void onFileDownloadStatusRetrying(DownloadFileInfo downloadFileInfo, int retryTimes) {
    }
}
