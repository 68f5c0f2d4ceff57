package com.fendanix.hiibook.model;

import java.io.Serializable;

/**
 * One file of a discover post. Images have fileType 7 and carry their size in pixels; the server
 * adds a thumbnail address for them. Size, width and height travel as strings, as the post JSON
 * has them.
 */
public class DiscoveryFile implements Serializable {

    private static final long serialVersionUID = 1L;

    private String fileName;
    private String filePath;   //本地路径，上传后为服务器上的key
    private int fileType;
    private String fileSize;
    private String width;
    private String height;
    private String thumbnail;  //缩略图地址

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public String getWidth() {
        return width;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getThumbnail() {
        return thumbnail;
    }
}
