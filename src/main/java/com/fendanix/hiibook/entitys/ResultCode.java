/*
 * Defines int codes used to tell selection results apart: 101 to 104 and 106 to 108. Code 105 is
 * not used, and the values must stay distinct for results to be matched correctly.
 */
package com.fendanix.hiibook.entitys;

public class ResultCode {
	
	public final static int SELECT_PHOTO = 101;
	public final static int SELECT_TUYA = 102;
	public final static int SELECT_CAMER = 103;
	public final static int SELECT_ATTACH = 104;
	public final static int SELECT_CAMERA_VIDEO = 106;
	public final static int SELECT_PHONE_ATTACH = 107;
	public final static int SELECT_LINKMAN = 108;

}
