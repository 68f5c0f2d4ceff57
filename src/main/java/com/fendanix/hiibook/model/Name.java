/*
 * Plain display-name bean: a name text plus switches for showing an image or a color, an int
 * color, an int res value, and local and network head paths. By default the color is shown and the
 * image hidden. Color and res start at 0, and both paths start at null.
 */
package com.fendanix.hiibook.model;

public class Name {
    /**
     * Starts non-null, unlike the two path fields.
     */
    private String name = "";
    private boolean isShowImg = false;
    private boolean isShowColor = true;
    private int color;
    private int res;
    private String headPath;
    private String netPath;


    public boolean isShowImg() {
        return isShowImg;
    }

    public void setShowImg(boolean showImg) {
        isShowImg = showImg;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public String getHeadPath() {
        return headPath;
    }

    public void setHeadPath(String headPath) {
        this.headPath = headPath;
    }

    public int getRes() {
        return res;
    }

    public void setRes(int res) {
        this.res = res;
    }

    public String getNetPath() {
        return netPath;
    }

    public void setNetPath(String netPath) {
        this.netPath = netPath;
    }

    public boolean isShowColor() {
        return isShowColor;
    }

    public void setShowColor(boolean showColor) {
        isShowColor = showColor;
    }
}
