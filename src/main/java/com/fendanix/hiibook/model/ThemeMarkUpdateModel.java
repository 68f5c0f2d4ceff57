/*
 * Three public string fields, all null until set.
 */
package com.fendanix.hiibook.model;

public class ThemeMarkUpdateModel {
    public String email; //修改人邮箱
    public String rname; //重要邮件名字
    public String tid; //主题ID
}
