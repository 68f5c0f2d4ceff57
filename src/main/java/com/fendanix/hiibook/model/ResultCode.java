/*
 * Defines distinct int codes from 101 to 118, with 105 skipped, one per selection action. These
 * include picking photos, attachments, contacts or HTML content, and taking pictures or video.
 * Each value must stay unique so a result can be matched to the action that asked for it.
 */
package com.fendanix.hiibook.model;

public class ResultCode {

    public static final int SELECT_PHOTO = 101; //选择图片
    public static final int SELECT_TUYA = 102; //涂涂鸦鸦
    public static final int SELECT_CAMER = 103; //拍照
    public static final int SELECT_ATTACH = 104; //附件
    public static final int SELECT_CAMERA_VIDEO = 106; //拍摄视频
    public static final int SELECT_PHONE_ATTACH = 107; //获取通讯录附件LOCAL
    public static final int SELECT_LINKMAN = 108; //获取联系人接口
    public static final int SELECT_FILE_PATH = 109; //HTML文件获取
    public static final int SELECT_HTML_EDIT = 110; //HTML返回信息
    public static final int SELECT_HASH_PERSONS = 111;
    public static final int SELECT_MAIL_RECIVER_HASH_PERSONS = 112; // 邮件接收人
    public static final int SELECT_MEET_ADD_PERSONS = 113;
    public static final int SELECT_CUSTOM_PTHOTOS = 114;
    public static final int SELECT_MULTY_PTHOTOS = 115;
    public static final int SELECT_CUSTOM_CAMERA = 116;
    public static final int SELECT_CUSTOM_TAG = 117;
    public static final int SELECT_CAMER_CLOP = 118;
}
