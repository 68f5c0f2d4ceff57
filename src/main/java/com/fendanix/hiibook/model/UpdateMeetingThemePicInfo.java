/*
 * Wraps a MeetingPicInfo body with an int result code and a message.
 */
package com.fendanix.hiibook.model;

public class UpdateMeetingThemePicInfo {
    public MeetingPicInfo body;
    public int code; // 表示请求结果，200表示成功，其它表示错误
    public String message; // 表示操作结果提示信息,error时会有提示信息
}
