/*
 * Read-state flags: 1 for unread, 2 for read; 0 matches neither.
 */
package com.fendanix.hiibook.config;

/**
 * 邮件已读未读
 * 
 * 
 */
public class MsgReadType {
	public static final int MSG_UNREAD = 1;
	public static final int MSG_READ = 2;
}
