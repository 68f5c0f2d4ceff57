/*
 * Event carrying an action code, a name tag and an untyped payload. Receivers must cast obj
 * according to action_type: 0 for a notice, 1 for received data.
 */
package com.fendanix.hiibook.events;

/**
 * @ 被使用，通知发送出去
 */
public class AtTransforMsgAtEvent {
    public static final int action_notice = 0;//提示@某个人
    public static final int action_recive_data = 1;//处理json串，格式转换
    public String nameTag = "";
    public Object obj;

    public int action_type = 0;


    public AtTransforMsgAtEvent(int type, String nametag, Object obj) {
        this.action_type = type;
        this.nameTag = nametag;
        this.obj = obj;
    }


}
