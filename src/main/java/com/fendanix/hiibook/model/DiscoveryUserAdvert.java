/*
 * Serializable holder for one user's praise count, advert count and background picture string,
 * with plain getters and setters.
 */
package com.fendanix.hiibook.model;

import java.io.Serializable;

/**个人用户获取广场
 *
 */
public class DiscoveryUserAdvert implements Serializable {

    /**
     * Both counts are primitive int, so an unset count reads as 0 rather than null.
     */
    private int praiseCount;// 赞数量
    private int advertCount;//动态数量
    private String bgPicture;//背景图

    public int getAdvertCount() {
        return advertCount;
    }

    public void setAdvertCount(int advertCount) {
        this.advertCount = advertCount;
    }

    public String getBgPicture() {
        return bgPicture;
    }

    public void setBgPicture(String bgPicture) {
        this.bgPicture = bgPicture;
    }

    public int getPraiseCount() {
        return praiseCount;
    }

    public void setPraiseCount(int praiseCount) {
        this.praiseCount = praiseCount;
    }
}
