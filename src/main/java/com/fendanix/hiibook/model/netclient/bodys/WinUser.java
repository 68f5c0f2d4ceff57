/*
 * Serializable record that links a user email to a winId, with wuserId as the key column marked by
 * the xUtils Id annotation; the accessors only store and return values.
 */
package com.fendanix.hiibook.model.netclient.bodys;

import com.lidroid.xutils.db.annotation.Id;

import java.io.Serializable;

/**
 * 弹窗用户
 * 
 */
public class WinUser implements Serializable{
 
    private static final long serialVersionUID = 1L;
    /**
     * Primary key of the xUtils table, so each stored row needs a distinct value here.
     */
    @Id
    private int wuserId;
    /**
     * 用户邮箱
     */
    private String email;
    private int winId;
    public int getWuserId() {
        return wuserId;
    }
    public void setWuserId(int wuserId) {
        this.wuserId = wuserId;
    }
    public String getEmail() {
        return email;
    }
    public void setEmail(String email) {
        this.email = email;
    }
    public int getWinId() {
        return winId;
    }
    public void setWinId(int winId) {
        this.winId = winId;
    }
    
    
}
