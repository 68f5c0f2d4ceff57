/*
 * Stores a theme room id, theme name and theme mark as one xUtils row keyed by an int id. None of
 * the fields is marked @Transient, so all of them are persisted, themeMark included, unlike in
 * MailThemeBean.
 */
package com.fendanix.hiibook.entitys;

import com.lidroid.xutils.db.annotation.Id;

import java.io.Serializable;

/**
 * 和人
 *
 */
public class MailThemeMarkBin implements Serializable {

	@Id
	private int id;

	private String themeUUid; // 邮件主题房间号 。这里作为房间号 
	private  String thmeName; //  " 邮件标记名",主题名
	private String themeMark;// 邮件主题

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}

	public String getThemeUUid() {
		return themeUUid;
	}
	public void setThemeUUid(String themeUUid) {
		this.themeUUid = themeUUid;
	}
	public String getThmeName() {
		return thmeName;
	}
	public void setThmeName(String thmeName) {
		this.thmeName = thmeName;
	}
	public String getThemeMark() {
		return themeMark;
	}
	public void setThemeMark(String themeMark) {
		this.themeMark = themeMark;
	}
	

}
