/*
 * Event for a change to a mail theme; the constructor used sets the action and fills one payload
 * field, leaving the other null. A MailThemeBean gives action_modify_mark (1) and a
 * MailUserMessage gives action_updateInfo (0), so receivers choose the field by action.
 */
package com.fendanix.hiibook.events;

import com.fendanix.hiibook.entitys.MailThemeBean;
import com.fendanix.hiibook.model.MailUserMessage;

/**
 * 邮件主题修改用于（刷新主题，标记操作）的事件
 *
 */
public class EmailThemeModifyEvent {

    public static final int action_updateInfo = 0; //根据 MailMessage 刷新单条数据。
    public static final int action_modify_mark = 1; //修改标记


    public MailUserMessage mailUserMessage;
    public MailThemeBean mailThemeBean;//经常修改此事件
    public int action = action_modify_mark;

    public EmailThemeModifyEvent(MailThemeBean thrme) {
        mailThemeBean = thrme;
        action = action_modify_mark;
    }

    public EmailThemeModifyEvent(MailUserMessage thrme) {
        mailUserMessage = thrme;
        action = action_updateInfo;
    }
}
