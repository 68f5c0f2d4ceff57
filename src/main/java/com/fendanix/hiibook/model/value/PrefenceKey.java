/*
 * Defines string keys under which preference data is stored and looked up.
 */
package com.fendanix.hiibook.model.value;

public class PrefenceKey {
	/**
	 * 我的微店基本数据key值
	 */
	public static final String PREFENCE_KEY_MAIN_SHOP_DATA = "prefence_key_main_shop_data";
	
	public static final String PREFENCE_KEY_EMAIL_MODE_DATA = "prefence_key_email_mode_data";
}
