/*
 * A window link record with getters, plus setters only for likeCount and islike, so only the like
 * state can change after the record is built. The two flags differ in type: islike is an int while
 * isdeleted is a String, so isdeleted has to be compared with equals, not ==.
 */
package com.fendanix.hiibook.model.netclient.bodys;

import java.io.Serializable;

/**
 * 窗口（门户链接），服务器返回，本地的 WinlinkLocal 由它派生
 */
public class WinLink implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 本地表的主键（xUtils 按字段名 id 识别）
     */
    private int id;

    private int winId;
    private int pwinId; // 上级窗口，0 为根
    private String title;
    private String subTitle;
    private String url;
    private String imgUrl;
    /**
     * Being a String, sort values compare as text, so "10" orders before "9".
     */
    private String sort; // 排序字符串
    private int likeCount;
    private int islike; // 1 已收藏
    private String isdeleted; // "1" 已删除

    public int getWinId() {
        return winId;
    }

    public int getPwinId() {
        return pwinId;
    }

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getUrl() {
        return url;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getSort() {
        return sort;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public int getIslike() {
        return islike;
    }

    public void setIslike(int islike) {
        this.islike = islike;
    }

    public String getIsdeleted() {
        return isdeleted;
    }
}
