/*
 * Integer codes for message body types: 0 to 3 for delivered messages and the heartbeat, 100 and
 * above for connection setup and meeting group changes. No two of the eight share a value, and 101
 * is unused.
 */
package com.fendanix.hiibook.netclient.bean;

/**
 * 
 * <b>Summary: 消息体类型协议</b>
 *
 */
public interface ProtocolTable {
    public static final int CONNECTION_INIT = 100; // 连接初始化信息
    /** 
     * 系统消息:通讯录,邮件
     */
	public static final int MESSAGECODE_UNRECIEVE_SYSMSG=0;
	/** 
	 * 会议消息
	 */
	public static final int MESSAGECODE_UNRECIEVE_MEETING=1;
	/** 
	 * 刷新会议用户组
	 */
	public static final int REMOVEMEETINGFROUP=102 ;
	/** 
	 * 心跳消息编码
	 */
	public static final int HEARTBEATBODY=2;
	/** 
	 * 会议回复消息
	 */
	public static final int MESSAGECODE_UNRECIEVE_MEETINGREPLY = 3;
	
	/***
	 * 添加成员
	 */
	public static final int ADDMEETINGUSER = 103;
	/***
	 * 删除成员
	 */
	public static final int ELIMINATEMEETINGUSER = 104;
}
