/*
 * SQL for rebuilding the MailAttachment table through a temporary copy. The order is: rename the
 * old table, create the new one, copy the rows across, then drop the temporary table.
 */
package com.fendanix.hiibook.entitys;

public class DataBaseSql {
	public static final String ALTER_MAILATACHMENT="ALTER TABLE com_fendanix_hiibook_entitys_MailAttachment RENAME TO _temp_com_fendanix_hiibook_entitys_MailAttachment;";
	/**
	 * SELECT * copies columns by position, so the renamed table must match the new table in column
	 * count and order.
	 */
	public static final String INSERT_NEW_MAILATACHMENT="INSERT INTO com_fendanix_hiibook_entitys_MailAttachment SELECT * FROM _temp_com_fendanix_hiibook_entitys_MailAttachment;";
	public static final String DROP_NEW_MAILATACHMENT="DROP TABLE _temp_com_fendanix_hiibook_entitys_MailAttachment;";
	/**
	 * The new schema has sixteen columns with id as the primary key; the copy step depends on this
	 * exact list.
	 */
	public static final String CREATE_NEW_MAILATACHMENT=
			"CREATE TABLE com_fendanix_hiibook_entitys_MailAttachment "
			+"(id INTEGER PRIMARY KEY ,"
			+"playTime INTEGER ,"
			+"emailId INTEGER,"
			+"time INTEGER,"
			+"size INTEGER, "
			+"email text,"
			+"rly_msgId INTEGER,"
			+"isDelete INTEGER,"
			+"comeFrom text,"
			+"mark text,"
			+"Email_attach_id INTEGER,"
			+"status INTEGER,path text,name text,type INTEGER,serverPaht text);";
}
