package com.fendanix.hiibook.downloader.listener;

import com.fendanix.hiibook.downloader.DownloadFileInfo;

/**
 * A download listener that is also told when a download is tried again after a network error.
 * <p>
 * The app's listeners name the steps in four ways; FileDownloader tells each step under every
 * name, and each listener overrides the names it uses:
 * <ul>
 * <li>waiting: onFileDownloadStatusWaiting, onWaiting, onDownloadWaiting(info),
 * onDownloadWaiting(info, queuePosition);</li>
 * <li>connecting: onFileDownloadStatusPreparing, onPreparing, onDownloadStarted(info);</li>
 * <li>connected: onFileDownloadStatusPrepared, onPrepared, onDownloadPrepared,
 * onDownloadStarted(info, totalSizeKBs);</li>
 * <li>resumed (started again after a pause): onDownloadResumed;</li>
 * <li>progress: onFileDownloadStatusDownloading, onDownloading, onDownloadProgress;</li>
 * <li>retrying: onFileDownloadStatusRetrying, onRetrying;</li>
 * <li>paused: onFileDownloadStatusPaused, onPaused, onDownloadPaused, onDownloadStopped;</li>
 * <li>completed: onFileDownloadStatusCompleted, onCompleted, onDownloadSucceeded,
 * onDownloadFinished;</li>
 * <li>failed: onFileDownloadStatusFailed, onFailed, onDownloadFailed;</li>
 * <li>deleted: onDownloadCancelled, onDownloadIdle.</li>
 * </ul>
 */
public interface OnRetryableFileDownloadStatusListener extends OnFileDownloadStatusListener {

    /**
     * retryTimes counts the tries after the first one.
     */
    default void onFileDownloadStatusRetrying(DownloadFileInfo downloadFileInfo, int retryTimes) {
    }

    default void onWaiting(DownloadFileInfo downloadFileInfo) {
    }

    default void onPreparing(DownloadFileInfo downloadFileInfo) {
    }

    default void onPrepared(DownloadFileInfo downloadFileInfo) {
    }

    default void onDownloading(DownloadFileInfo downloadFileInfo, float downloadSpeed, long remainingTime) {
    }

    default void onRetrying(DownloadFileInfo downloadFileInfo, int retryTimes) {
    }

    default void onPaused(DownloadFileInfo downloadFileInfo) {
    }

    default void onCompleted(DownloadFileInfo downloadFileInfo) {
    }

    default void onFailed(String url, DownloadFileInfo downloadFileInfo, FileDownloadStatusFailReason failReason) {
    }

    default void onDownloadWaiting(DownloadFileInfo downloadFileInfo) {
    }

    default void onDownloadWaiting(DownloadFileInfo downloadFileInfo, int queuePosition) {
    }

    default void onDownloadStarted(DownloadFileInfo downloadFileInfo) {
    }

    default void onDownloadStarted(DownloadFileInfo downloadFileInfo, int totalSizeKBs) {
    }

    default void onDownloadPrepared(DownloadFileInfo downloadFileInfo) {
    }

    default void onDownloadResumed(DownloadFileInfo downloadFileInfo) {
    }

    default void onDownloadProgress(DownloadFileInfo downloadFileInfo, float downloadSpeed, long remainingTime) {
    }

    default void onDownloadPaused(DownloadFileInfo downloadFileInfo) {
    }

    default void onDownloadStopped(DownloadFileInfo downloadFileInfo) {
    }

    default void onDownloadSucceeded(DownloadFileInfo downloadFileInfo) {
    }

    default void onDownloadFinished(DownloadFileInfo downloadFileInfo) {
    }

    default void onDownloadFailed(String url, DownloadFileInfo downloadFileInfo,
                                  FileDownloadStatusFailReason failReason) {
    }

    default void onDownloadCancelled(DownloadFileInfo downloadFileInfo) {
    }

    default void onDownloadIdle(DownloadFileInfo downloadFileInfo) {
    }
}
