package com.fendanix.hiibook.filemanager;

/**
 * A file or folder as the file picker lists it. selected is the row's check box.
 */
public class FileInfo {

    public String fileName;

    public String filePath;

    public long fileSize;

    public boolean isDir;

    public long modifiedDate;

    public boolean selected;

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
