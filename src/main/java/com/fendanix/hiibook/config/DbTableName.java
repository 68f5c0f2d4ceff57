package com.fendanix.hiibook.config;

/**
 * 表名
 * 
 * 
 */
public class DbTableName {
	/**
	 * Each table name is an entity's fully qualified class name with dots turned into underscores.
	 * Keep these in step if an entity class is renamed or moved.
	 */
	public static String mailMessageTable = "com_fendanix_hiibook_entitys_MailMessage";
	public static String mailAttachmentTable = "com_fendanix_hiibook_entitys_MailAttachment";
	public static String meetingUserLocalTable = "com_fendanix_hiibook_netclient_res_MeetingUserLocal";
	public static String userLocalTable = "com_fendanix_hiibook_entitys_UserLocal";
	public static String linkUserTable = "com_fendanix_hiibook_entitys_LinkUser";
	public static String mailThemeBeanTable = "com_fendanix_hiibook_entitys_MailThemeBean";
	public static String mailThemeMarkBinTable = "com_fendanix_hiibook_entitys_MailThemeMarkBin";
	public static String meetingLinkLocalTable = "com_fendanix_hiibook_netclient_res_MeetingLinkLocal";
}
