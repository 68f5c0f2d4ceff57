package com.fendanix.hiibook.config;

/**
 * 置顶类型枚举，0代表默认不置顶
 * 
 * 
 */
public class EnumTopType {
	/**
	 * 代表默认
	 */
	public static final int TOP_NONE = 0;
	/**
	 * 邮件最上面
	 */
	public static final int TOP_MAIL = 1;
	/**
	 * 会议最上面
	 */
	public static final int TOP_MEETING = 2;

}
