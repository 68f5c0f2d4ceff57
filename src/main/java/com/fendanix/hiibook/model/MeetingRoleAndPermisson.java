/*
 * Pairs a member's role with its permission flags.
 */
package com.fendanix.hiibook.model;

public class MeetingRoleAndPermisson {
    public MeetingRole role;// 角色、永远不为空
    public MeetingPermission module;// 权限，有可能为空
}
