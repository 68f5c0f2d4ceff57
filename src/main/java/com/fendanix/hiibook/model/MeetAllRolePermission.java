package com.fendanix.hiibook.model;

public class MeetAllRolePermission {
    public String email;// 用户邮箱
    public  String role;// 角色
    /**
     * The int permission fields default to 0 when never assigned.
     */
    public  int m_user;// 人员管理权限
    public int m_history; // 历史记录权限
    public int m_sharecontent; // 查看原文权限
}
