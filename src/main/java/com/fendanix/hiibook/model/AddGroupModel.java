/*
 * Holds an int code, a message and an int body, with no logic.
 */
package com.fendanix.hiibook.model;

public class AddGroupModel {
    public int code;
    public String message;  //消息
    public int body;
}
