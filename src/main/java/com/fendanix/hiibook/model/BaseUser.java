/*
 * Extends the network User with a local remark and mark name, and picks a name to show from them:
 * mark name first, then user name, then a value built from the email.
 */
package com.fendanix.hiibook.model;

import android.text.TextUtils;

public class BaseUser extends com.fendanix.hiibook.model.netclient.bodys.User {

    private String comments;
    private String markName;

    public String getComments() {
        return comments;
    }

    public void setComments(String remark) {
        this.comments = remark;
    }

    public String getMarkName() {
        return markName;
    }

    public void setMarkName(String markName) {
        this.markName = markName;
    }

    public String getUserVirtualName(){
        return !TextUtils.isEmpty(getMarkName()) ? getMarkName() : !TextUtils.isEmpty(getUserName()) ? getUserName() : getUserEmailBefor();
    }

    /**
     * 获取邮箱 @前边的字符
     */
    public String getUserEmailBefor(){
        // Splits on '@' and keeps the first piece, so an email without '@' comes back whole and a
        // null email returns null.
        return getEmail() != null ? getEmail().split("@")[0] : getEmail();
    }

    public String getUserVirtualEmailName(){
        return !TextUtils.isEmpty(getMarkName()) ? getMarkName() : !TextUtils.isEmpty(getUserName()) ? getUserName() : getEmail();
    }
}
