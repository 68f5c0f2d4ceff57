/*
 * Describes one mail file by path, name and length. transformPath rewrites the path in place and
 * leaves fileName unchanged, so afterwards the two may differ.
 */
package com.fendanix.hiibook.model.netclient.bodys;

import android.text.TextUtils;
import com.fendanix.hiibook.utils.FileUtils;
import java.io.Serializable;

/**
 * 邮件文件（服务器返回的 EmailMsgView 中的文件）
 */
public class EmailFile implements Serializable {

    private static final long serialVersionUID = 1L;

    private String filePath;
    private String fileName;
    private long length;

    public String getFilePath() {
        return filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public long getLength() {
        return length;
    }

    /**
     * 把文件名换成当前时间（毫秒）加原扩展名，避免与本地已有文件重名
     */
    public void transformPath() {
        // A null or empty path is left as it is.
        if (!TextUtils.isEmpty(filePath)) {
            // Calling this twice renames the file twice, because each call uses a new timestamp.
            String newName = System.currentTimeMillis() + FileUtils.getFileExtension(filePath);
            filePath = FileUtils.replaceFileName(filePath, newName);
        }
    }
}
