/*
 * Represents an email theme tied to a host email and a person email, with a room id, theme name,
 * update time and last exchanged text, stored by int id. themeMark is @Transient, so it is never
 * loaded from the table and exists only once set in memory. getVitalName picks the label to show
 * from themeMark, thmeName or a default string.
 */
package com.fendanix.hiibook.entitys;

import android.text.TextUtils;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Transient;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.utils.ResourceUtils;

import java.io.Serializable;

/**
 * 邮件主题
 *
 */
public class MailThemeBean implements Serializable{
	@Id
	private int id;
	
	/**
	 * Not a column: a bean read from the database has null here until setThemeMark is called.
	 */
	@Transient
	private String themeMark;// 邮件主题

	private String themeUUid  ; // 邮件主题房间号
    private  String thmeName; // "标记名",主题名
	private String personEmail ;// email
	private long updateTime ;
	private String markText  ;// 和人最后交流内容 String(100) 标记内交流内容
	private String hostEmail;

	public int getId() {
		return id;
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
	public String getPersonEmail() {
		return personEmail;
	}
	public void setPersonEmail(String personEmail) {
		this.personEmail = personEmail;
	}
	public long getUpdateTime() {
		return updateTime;
	}
	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}
	public String getMarkText() {
		return markText;
	}
	public void setMarkText(String markText) {
		this.markText = markText;
	}
	public String getHostEmail() {
		return hostEmail;
	}
	public void setHostEmail(String hostEmail) {
		this.hostEmail = hostEmail;
	}

	/**
	 * 如果添加了thmemark则优先使用，其次使用thmename，如果都没有则显示无标题
	 */
	public String getVitalName(){
		// Empty strings count as missing, the same as null. Example: themeMark null and thmeName
		// "Plan" gives "Plan"; both empty gives the email_description_noTitle string resource,
		// read through ResourceUtils.
		if(!TextUtils.isEmpty(themeMark)){
			return themeMark;
		}else if(!TextUtils.isEmpty(thmeName)){
			return thmeName;
		}else{
			return ResourceUtils.getString(R.string.email_description_noTitle);
		}
	}
	
	/**
	 * The getter is named getThemMark while the setter is setThemeMark; both use the same
	 * themeMark field.
	 */
	public String getThemMark(){
	  		return this.themeMark;
	}

	public void setThemeMark(String themeMark) {
		this.themeMark = themeMark;
	}
	
	
	 
	
}
