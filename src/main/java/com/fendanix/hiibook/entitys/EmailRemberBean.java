/*
 * Stores one email address that has been used to log in, as a table row keyed by an @Id int.
 */
package com.fendanix.hiibook.entitys;

import com.lidroid.xutils.db.annotation.Id;
import java.io.Serializable;

/**
 * 登录过的邮箱记录，登录界面用来提示
 */
public class EmailRemberBean implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    private int id;
    private String email;

    /**
     * The empty constructor leaves email null.
     */
    public EmailRemberBean() {
    }

    public EmailRemberBean(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
