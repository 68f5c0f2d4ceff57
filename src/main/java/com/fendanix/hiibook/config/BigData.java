package com.fendanix.hiibook.config;

/**
 * 一些常量数据
 * 
 * 
 */
public class BigData {
	// 背景色
	public static int colors[] = { 0xff07a9ea, 0xfffb7560, 0xffffb500,0xff82c188, 0xff59ccce, 0xffab97c2, 0xff50a5f2 };
	// 会议背景图对应字符串
	public static final String meetingColorNames[] = { "im_meeting_yellow", "im_meeting_blue", "im_meeting_red", "im_meeting_cyan", "im_meeting_purple", "im_meeting_green" };
	// 常用的邮箱后缀
	public static final String emailDomains[] = { "@vendor.example", "@163.com", "@sina.com", "@189.cn", "@139.com", "@qq.com", "@126.com", "@hotmail.com", "@yahoo.com", "@tom.com", "@21cn.com", "@outlook.com", "@hotmail.com", "@icloud.com", "@gmail.com" };
	/**
	 * 字节缓存
	 */
	public static byte[] cachedBytes = null;
	/**
	 * Each entry is JSON text. Fields such as smtpport and smtype are numbers in one entry and
	 * strings in another, so a reader must accept both. In keyreg the Java literal's four
	 * backslashes become two in the JSON text, which a JSON parser reads as one, leaving the regex
	 * token \d. The third entry is split over concatenated literals with newlines and indentation,
	 * which JSON treats as whitespace, and it has an isenterprise field the others lack.
	 */
	public static final String mailServerConfigs[] = {
			"{\"id\":820,\"sername\":\"163.com\",\"keyreg\":\"^163mx\\\\d+.mxmail.netease.com\",\"smtp\":\"smtp.163.com\",\"smtpport\":25,\"smtype\":0,\"pop3\":\"pop.163.com\",\"pop3port\":\"110\",\"potype\":0,\"imap\":\"imap.163.com\",\"imapport\":143,\"imtype\":0,\"imorpop3\":1,\"emailsuffix\":\"\",\"issuffix\":0,\"isdelete\":0,\"isdefault\":0,\"remark\":\"\",\"authtype\":\"1\"}",
			"{\"id\":821,\"sername\":\"126.com\",\"keyreg\":\"126mx\\\\d+.mxmail.netease.com\",\"smtp\":\"smtp.126.com\",\"smtpport\":\"25\",\"smtype\":\"0\",\"pop3\":\"pop.126.com\",\"pop3port\":\"110\",\"potype\":0,\"imap\":\"imap.126.com\",\"imapport\":\"993\",\"imtype\":\"1\",\"imorpop3\":1,\"emailsuffix\":\"\",\"issuffix\":\"0\",\"isdelete\":0,\"isdefault\":0,\"remark\":\"\",\"authtype\":\"1\"}",
			" {\n" + "        \"id\": 1355,\n" + "        \"sername\": \"person@customer.example\",\n" + "        \"keyreg\": \"mx1-n.global-mail.cn\",\n" + "        \"smtp\": \"smtp-n.global-mail.cn\",\n"
					+ "        \"smtpport\": \"465\",\n" + "        \"smtype\": 2,\n" + "        \"pop3\": \"pop-n.global-mail.cn\",\n" + "        \"pop3port\": \"995\",\n"
					+ "        \"potype\": 2,\n" + "        \"imap\": \"imap-n.global-mail.cn\",\n" + "        \"imapport\": \"993\",\n" + "        \"imtype\": 2,\n"
					+ "        \"imorpop3\": 1,\n" + "        \"emailsuffix\": \"\",\n" + "        \"issuffix\": 0,\n" + "        \"isdelete\": 0,\n"
					+ "        \"isdefault\": 0,\n" + "        \"isenterprise\": 0,\n" + "        \"remark\": \"service@customer.example\"\n" + "    }" };
	// 匹配URL
	public static final String URL_PATTERN = "((http|ftp|https)://)(([a-zA-Z0-9\\._-]+\\.[a-zA-Z]{2,6})|([0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}))(:[0-9]{1,4})*(/[a-zA-Z0-9\\&%_\\./-~-]*)?";
}
