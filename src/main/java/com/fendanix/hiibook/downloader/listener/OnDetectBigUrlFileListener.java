package com.fendanix.hiibook.downloader.listener;

import com.fendanix.hiibook.downloader.FailReason;

/**
 * Told, on the main thread, what FileDownloader.detect found out about an address.
 */
public interface OnDetectBigUrlFileListener {

    /**
     * The address has no download yet; fileName comes from the reply's Content-Disposition or the
     * address, saveDir is the default folder, fileSize is -1 when the server does not say.
     */
    void onDetectNewDownloadFile(String url, String fileName, String saveDir, long fileSize);

    /**
     * The address already has a download (see FileDownloader.getDownloadFile).
     */
    void onDetectUrlFileExist(String url);

    void onDetectUrlFileFailed(String url, DetectBigUrlFileFailReason failReason);

    class DetectBigUrlFileFailReason extends FailReason {

        public DetectBigUrlFileFailReason(String url, String message, String type) {
            super(url, message, type);
        }

        public DetectBigUrlFileFailReason(String url, Throwable cause, String type) {
            super(url, cause, type);
        }
    }
}
