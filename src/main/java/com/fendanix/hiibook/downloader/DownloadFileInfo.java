package com.fendanix.hiibook.downloader;

import java.io.File;

/**
 * One download: its address, where it is saved, its size, how much has arrived and its status.
 * Status values: 0 unknown, 1 waiting, 2 preparing, 3 prepared, 4 downloading, 5 completed,
 * 6 paused, 7 error, 8 file not found, 9 retrying.
 */
public class DownloadFileInfo {

    static final int STATUS_UNKNOWN = 0;
    static final int STATUS_WAITING = 1;
    static final int STATUS_PREPARING = 2;
    static final int STATUS_PREPARED = 3;
    static final int STATUS_DOWNLOADING = 4;
    static final int STATUS_COMPLETED = 5;
    static final int STATUS_PAUSED = 6;
    static final int STATUS_ERROR = 7;
    static final int STATUS_FILE_NOT_EXIST = 8;
    static final int STATUS_RETRYING = 9;

    private final String url;
    private final String fileDir;
    private final String fileName;
    private volatile long fileSize = -1;
    private volatile long downloadedSize;
    private volatile int status = STATUS_UNKNOWN;

    DownloadFileInfo(String url, String fileDir, String fileName) {
        this.url = url;
        this.fileDir = fileDir;
        this.fileName = fileName;
    }

    public String getUrl() {
        return url;
    }

    public String getFileDir() {
        return fileDir;
    }

    public String getFilePath() {
        return new File(fileDir, fileName).getPath();
    }

    /**
     * In bytes; -1 until the server has said.
     */
    public long getFileSize() {
        return fileSize;
    }

    public long getFileSizeLong() {
        return fileSize;
    }

    /**
     * In bytes.
     */
    public long getDownloadedSize() {
        return downloadedSize;
    }

    public long getDownloadedSizeLong() {
        return downloadedSize;
    }

    public int getStatus() {
        return status;
    }

    public int getState() {
        return status;
    }

    void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    void setDownloadedSize(long downloadedSize) {
        this.downloadedSize = downloadedSize;
    }

    void setStatus(int status) {
        this.status = status;
    }
}
