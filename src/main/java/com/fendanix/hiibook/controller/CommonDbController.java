/*
 * Reads and writes user records and remembered-email records in the app's common database, which
 * is not tied to one account, through one lazily created instance. The reading methods print a
 * DbException and return null, while the saving methods pass DbException to the caller.
 */
package com.fendanix.hiibook.controller;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.entitys.EmailRemberBean;
import com.fendanix.hiibook.entitys.UserLocal;

import java.util.List;

public class CommonDbController {
    private static CommonDbController instance;

    private CommonDbController(){}
    /**
     * Builds the instance on first call without locking; it holds no state of its own.
     */
    public static CommonDbController getInstance() {
        if (instance == null) {
            instance = new CommonDbController();
        }
        return instance;
    }
    /**
     * Returns every remembered-email row, or null if the query throws.
     */
    public List<EmailRemberBean> getEmailRemberBeans() {
        List<EmailRemberBean> list = null;
        try {
            list = MyApplication.getInstance().getCommonDbUtils()
                    .findAll(Selector.from(EmailRemberBean.class));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }
    /**
     * Returns only users whose status column equals 1; the result is null if the query throws.
     */
    public List<UserLocal> getLoggedInUsers() {
        List<UserLocal> list = null;
        try {
            list = MyApplication.getInstance().getCommonDbUtils()
                    .findAll(Selector.from(UserLocal.class).where("status", "=", 1));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }
    /**
     * Returns all user rows whatever their status.
     */
    public List<UserLocal> getAllUsers() {
        List<UserLocal> list = null;
        try {
            list = MyApplication.getInstance().getCommonDbUtils()
                    .findAll(Selector.from(UserLocal.class));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Inserts or updates each object by its primary key through xUtils saveOrUpdate; a DbException
     * propagates instead of being swallowed.
     */
    public void saveList(List<?> localUserList) throws DbException {
        MyApplication.getInstance().getCommonDbUtils().saveOrUpdate(localUserList);
    }
    public void saveObject(Object object) throws DbException {
        MyApplication.getInstance().getCommonDbUtils().saveOrUpdate(object);
    }
}
