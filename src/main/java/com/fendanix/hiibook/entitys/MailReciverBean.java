/*
 * Holds one draft's recipients and subject for xUtils storage, keyed by an int id that has no
 * setter. The @Unique mailMsgLocalId allows at most one row per value. Because it defaults to 0,
 * two rows saved without setting it would collide.
 */
package com.fendanix.hiibook.entitys;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Unique;

import java.io.Serializable;

/**
 * 草稿箱保存
 *
 */
public class MailReciverBean implements Serializable{
	
	@Id
	private int id;

	@Unique
	private long  mailMsgLocalId=0; // 发邮件本地内部id
	
	private String reciver; //" 接收人，多个接收人执行用 分号 “;” 隔开
	private String mark;//  " 邮件主题
	/**
	 * The blind-copy and carbon-copy lists start as null rather than "", so readers must handle
	 * null.
	 */
	private String reciverBC=null; // "密送接收人，多个接收人执行用 分号 “;” 隔开
	private String reciverCC=null; // "抄送接收人，多个接收人执行用 分号 “;” 隔开

	public int getId() {
		return id;
	}
	public long getMailMsgLocalId() {
		return mailMsgLocalId;
	}
	public void setMailMsgLocalId(long mailMsgLocalId) {
		this.mailMsgLocalId = mailMsgLocalId;
	}

	public String getReciver() {
		return reciver;
	}
	public void setReciver(String reciver) {
		this.reciver = reciver;
	}
	public String getMark() {
		return mark;
	}
	public void setMark(String mark) {
		this.mark = mark;
	}

	public String getReciverBC() {
		return reciverBC;
	}

	public void setReciverBC(String reciverBC) {
		this.reciverBC = reciverBC;
	}

	public String getReciverCC() {
		return reciverCC;
	}

	public void setReciverCC(String reciverCC) {
		this.reciverCC = reciverCC;
	}
}
