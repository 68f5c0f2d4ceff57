/*
 * A read-only pair of a file's name and path, with getters only; both stay null unless they are
 * populated, for example by deserialization.
 */
package com.fendanix.hiibook.netclient.bean;

import java.io.Serializable;

/**
 * 压缩包中的一个文件（文件服务 /comfile/comall 返回）
 */
public class ComFile implements Serializable {

    private static final long serialVersionUID = 1L;

    private String fileName; // 包内路径
    private String filePath; // 解压后在服务器上的目录

    public String getFileName() {
        return fileName;
    }

    public String getFilePath() {
        return filePath;
    }
}
