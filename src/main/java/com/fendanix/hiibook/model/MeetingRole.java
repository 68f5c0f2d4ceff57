/*
 * Holds a single member role as a string code.
 */
package com.fendanix.hiibook.model;

public class MeetingRole {
    public String role;// role表示群成员角色，0表示非成员，1创始人2管理员
    // （角色未使用，作为展示角色使用）
}
