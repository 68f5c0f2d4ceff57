/*
 * Names the local database tables. Each string is a dotted class path with the dots turned into
 * underscores, e.g. com_fendanix_hiibook_entitys_UserLocal for
 * com.fendanix.hiibook.entitys.UserLocal.
 */
package com.fendanix.hiibook.config;

/**
 * 表名
 * 
 * 
 */
public class DbTableName {
	/**
	 * These lower-case fields are mutable and are not compile-time constants, while the upper-case
	 * finals below are; reassigning one changes only that field, not its final twin with the same
	 * text.
	 */
	public static String mailMessageTable = "com_fendanix_hiibook_entitys_MailMessage";
	public static String mailAttachmentTable = "com_fendanix_hiibook_entitys_MailAttachment";
	public static String meetingUserLocalTable = "com_fendanix_hiibook_netclient_res_MeetingUserLocal";
	public static String userLocalTable = "com_fendanix_hiibook_entitys_UserLocal";
	public static String linkUserTable = "com_fendanix_hiibook_entitys_LinkUser";
	public static String mailThemeBeanTable = "com_fendanix_hiibook_entitys_MailThemeBean";
	public static String mailThemeMarkBinTable = "com_fendanix_hiibook_entitys_MailThemeMarkBin";
	public static String meetingLinkLocalTable = "com_fendanix_hiibook_netclient_res_MeetingLinkLocal";

	/** The same tables under the names the SQL in the controllers and the database upgrade uses. */
	public static final String MAIL_MESSAGE = "com_fendanix_hiibook_entitys_MailMessage";
	/**
	 * MAIL_MESSAGE_TABLE, MAIL_ATTACHMENT_TABLE and MEETING_USER_TABLE refer to the constants just
	 * above them, so each always carries the same text as its source.
	 */
	public static final String MAIL_MESSAGE_TABLE = MAIL_MESSAGE;
	public static final String MAIL_ATTACHMENT = "com_fendanix_hiibook_entitys_MailAttachment";
	public static final String MAIL_ATTACHMENT_TABLE = MAIL_ATTACHMENT;
	public static final String MAIL_THEME = "com_fendanix_hiibook_entitys_MailThemeBean";
	public static final String USER_LOCAL = "com_fendanix_hiibook_entitys_UserLocal";
	public static final String LINK_USER = "com_fendanix_hiibook_entitys_LinkUser";
	public static final String MEETING_USER_LOCAL = "com_fendanix_hiibook_netclient_res_MeetingUserLocal";
	public static final String MEETING_USER_TABLE = MEETING_USER_LOCAL;
}
