/*
 * Appending the endpoint path to the base URL gives ".../hms/email/sendEmail", because the path
 * starts with "/".
 */
package com.fendanix.hiibook.entitys;

public class Tongji {

	public final static String TONGJI_POST_IP = "http://sys.service.example/hms";
	public final static String TONGji_EMAIL_COMMUNIT= "/email/sendEmail";
}
