/*
 * Event announcing a change to a mail, carrying an untyped msg and one of ten action codes
 * numbered 0 to 9. This class does not fix the type of msg, so receivers must cast it themselves.
 * The constructor stores the code without a range check, so a value outside 0 to 9 is passed
 * through unchanged.
 */
package com.fendanix.hiibook.events;

/**
 * 写信成功，草稿本地化，更改草稿，草稿回收站，列表刷新
 */
public class MailMsgUpdateEvent {
    public static final int ACTION_MAIL_UPDATE_ADD = 0; //增加邮件,同时更新主题
    public static final int ACTION_MAIL_UPDATE_DELETE = 1;//删除邮件，同时更新主题
    public static final int ACTION_MAIL_UPDATE_LAHEI = 2;//拉黑
    public static final int ACTION_MAIL_UPDATE_NO_LAHEI = 3;//解除拉黑
    public static final int ACTION_MAIL_UPDATE_SETTOP = 4;//置顶
    public static final int ACTION_MAIL_UPDATE_CANCLETOP = 5;//取消置顶

    public static final int ACTION_MAIL_UPDATE_READ = 6;//设置标记为已读,才更新信息
    public static final int ACTION_MAIL_UPDATE_MAIN_CHATUI = 7;//发送刷新主界面的桃红
    public static final int ACTION_MAIL_UPDATE_CANCLE_STAR = 8;//取消星标
    public static final int ACTION_MAIL_UPDATE_STAR = 9;//主题标星

    public int msgActionType = 0;

    /**
     * mailMessage
     */
    public Object msg;

    public MailMsgUpdateEvent(Object msg, int msgActionType) {
        this.msg = msg;
        this.msgActionType = msgActionType;
    }

}
