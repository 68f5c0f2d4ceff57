/*
 * Integer ids for mail folder kinds. FOLDER_NONE (-1) stands for every folder, the specific kinds
 * run from -101 to -105, and the inbox id also exists as a long, FOLDER_INBOX_LONG.
 */
package com.fendanix.hiibook.config;

/**
 * 文件夹类型
 * 
 * 
 */
public class FolderTypes {
	/** 用来表示所有类型的文件目录，不管邮箱是否一致 **/
	public static final int FOLDER_NONE = -1;
	/** 表示收件箱类型 **/
	public static final int FOLDER_INBOX = -101;
	public static final long FOLDER_INBOX_LONG = -101L;
	/** 表示草稿箱 **/
	public static final int FOLDER_DRAFT = -102;
	/** 表示已发送 **/
	public static final int FOLDER_SENT = -103;
	/** 表示垃圾邮件 **/
	public static final int FOLDER_SPAM = -104;
	/** 表示废件箱 **/
	public static final int FOLDER_TRASH = -105;

}
