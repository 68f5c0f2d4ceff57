/*
 * Permission flags; by default only m_user is 1 and the others are 0.
 */
package com.fendanix.hiibook.model;

public class MeetingPermission {
    public int  m_history=0;
    public int m_user=1;
    public int m_sharecontent=0;// 表示权限.0表示没有权限，1表示有该权限
}
