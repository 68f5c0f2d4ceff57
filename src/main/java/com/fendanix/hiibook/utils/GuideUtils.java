/*
 * Holds string keys, one per guide, for code elsewhere to look up; each is a public constant, and
 * the class keeps no state or behaviour.
 */
package com.fendanix.hiibook.utils;

public class GuideUtils {
    public static final String mainEmailGuide = "show_main_email_guide";
    public static final String mainMeetGuide = "show_main_meet_guide";
    public static final String mainEmailChatGuide = "show_main_emailChat_guide";
    public static final String meetChatGuide = "shwo_meet_chat_gudie";
    public static final String meetInfoGuide = "shwo_meet_info_gudie";
    public static final String mailAccountGuide = "shwo__mail_account_gudie";
    public static final String tuyaGuide = "shwo_tuya_gudie";
}
