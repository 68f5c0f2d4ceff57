package com.fendanix.hiibook.views.photopicker.beans;

import java.io.Serializable;

/**
 * A cell of the photo grid: a picture on the device, or (with a null path) the camera or the
 * video-recording cell in front of the pictures.
 */
public class Photo implements Serializable {

    private long id;
    private String path;
    private boolean isCamera;
    private boolean video;

    /**
     * The id is taken from the path, so the same picture keeps its id across folder changes; the
     * camera and video cells have id 0.
     */
    public Photo(String path) {
        this.path = path;
        this.id = path == null ? 0 : path.hashCode();
    }

    public long getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    public boolean isCamera() {
        return isCamera;
    }

    public void setIsCamera(boolean isCamera) {
        this.isCamera = isCamera;
    }

    public boolean isVideo() {
        return video;
    }

    public void setVideo(boolean video) {
        this.video = video;
    }
}
