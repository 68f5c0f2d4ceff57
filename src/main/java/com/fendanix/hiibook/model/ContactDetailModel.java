/*
 * Holds one contact's detail fields; groupId starts at -1 instead of 0, so it stays -1 until a
 * group id is assigned.
 */
package com.fendanix.hiibook.model;

public class ContactDetailModel {
    public String thumbnail;
    public String filename;
    public String email;  //邮箱
    public String rname;   //真实姓名
    public String signature; //个性签名
    public String portraitPath;
    public String describes;
    public int groupId=-1;   //所属分组id
    public String groupName;  //分组名称
    public String userName;  //用户名
    public int role;
    public int iscontacts;
}
