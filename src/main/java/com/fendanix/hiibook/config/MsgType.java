/*
 * Integer codes for message kinds; the first two share 111.
 */
package com.fendanix.hiibook.config;

/**
 * 消息种类
 */

public class MsgType {
    public final static int defaultMsgType=111;
    public final static int defaultMsgTypeAlias=111;
    public final static int secondMsgType=112;
}
