package com.fendanix.hiibook.views.photopicker.beans;

import java.io.Serializable;
import java.util.List;

/**
 * A folder of pictures in the picker: its name, its path and its pictures, newest first, and
 * whether it is the folder shown.
 */
public class PhotoFolder implements Serializable {

    private String name;
    private String dirPath;
    private List<Photo> photoList;
    private boolean isSelected;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDirPath(String dirPath) {
        this.dirPath = dirPath;
    }

    public List<Photo> getPhotoList() {
        return photoList;
    }

    public void setPhotoList(List<Photo> photoList) {
        this.photoList = photoList;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
}
