package com.fendanix.hiibook.downloader.listener;

import com.fendanix.hiibook.downloader.DownloadFileInfo;
import com.fendanix.hiibook.downloader.FailReason;

/**
 * Told each step of the downloads it listens to, on the main thread. Every method does nothing
 * unless overridden. OnRetryableFileDownloadStatusListener adds the retry step.
 */
public interface OnFileDownloadStatusListener {

    /**
     * Queued, waiting for a free download slot (or for the downloader to be enabled).
     */
    default void onFileDownloadStatusWaiting(DownloadFileInfo downloadFileInfo) {
    }

    /**
     * Connecting to the server.
     */
    default void onFileDownloadStatusPreparing(DownloadFileInfo downloadFileInfo) {
    }

    /**
     * Connected; the file size is known (or -1).
     */
    default void onFileDownloadStatusPrepared(DownloadFileInfo downloadFileInfo) {
    }

    /**
     * Part of the file arrived. downloadSpeed is in KB/s, remainingTime in seconds (-1 when the
     * size is unknown).
     */
    default void onFileDownloadStatusDownloading(DownloadFileInfo downloadFileInfo, float downloadSpeed,
                                                 long remainingTime) {
    }

    /**
     * Stopped before the end (released, or started again later).
     */
    default void onFileDownloadStatusPaused(DownloadFileInfo downloadFileInfo) {
    }

    /**
     * The whole file is in getFilePath().
     */
    default void onFileDownloadStatusCompleted(DownloadFileInfo downloadFileInfo) {
    }

    /**
     * downloadFileInfo is null when the address has no download.
     */
    default void onFileDownloadStatusFailed(String url, DownloadFileInfo downloadFileInfo,
                                            FileDownloadStatusFailReason failReason) {
    }

    /**
     * Why a download failed.
     */
    class FileDownloadStatusFailReason extends FailReason {

        public FileDownloadStatusFailReason(String url, String message, String type) {
            super(url, message, type);
        }

        public FileDownloadStatusFailReason(String url, Throwable cause, String type) {
            super(url, cause, type);
        }
    }
}
