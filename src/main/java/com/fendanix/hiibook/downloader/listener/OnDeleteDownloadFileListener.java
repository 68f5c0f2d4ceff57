package com.fendanix.hiibook.downloader.listener;

import com.fendanix.hiibook.downloader.DownloadFileInfo;
import com.fendanix.hiibook.downloader.FailReason;

/**
 * Told, on the main thread, how FileDownloader.delete went.
 */
public interface OnDeleteDownloadFileListener {

    void onDeletePrepared(DownloadFileInfo downloadFileInfo);

    void onDeleteSuccess(DownloadFileInfo downloadFileInfo);

    /**
     * downloadFileInfo is null when the address has no download.
     */
    void onDeleteFailed(DownloadFileInfo downloadFileInfo, DeleteDownloadFileFailReason failReason);

    class DeleteDownloadFileFailReason extends FailReason {

        public DeleteDownloadFileFailReason(String url, String message, String type) {
            super(url, message, type);
        }
    }
}
