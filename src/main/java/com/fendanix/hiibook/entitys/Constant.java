/*
 * Collects the app-wide constants in one static holder: the socket server host and ports,
 * broadcast action strings, numeric operation and message codes, preference and intent keys, HTTP
 * endpoint paths, and local storage directories. The storage paths are built by string
 * concatenation when the class first loads. Several fields are not final (postUrl, the file URLs,
 * sdpath, in_sdpath, IS_MAIL_DEBUG and the PATH_ values), so they can be reassigned at runtime. A
 * path already built from sdpath or in_sdpath does not change when those fields change later.
 */
package com.fendanix.hiibook.entitys;

import android.os.Environment;

import com.fendanix.hiibook.config.ServerAddress;

import java.io.File;

public class Constant {
	
	public static final String SERVER_IP = "203.0.113.46";
	/**
	 * SERVER_PORT and SERVER_PORT_FILE are two different ports on the same SERVER_IP, so a
	 * connection must choose the right one.
	 */
	public static final int SERVER_PORT = 6868;
	public static final int SERVER_PORT_FILE = 6969;
	
	/**
	 * A broadcast reaches a receiver only if both use exactly the same action string, so changing
	 * any of these values breaks delivery on both ends.
	 */
	public static final String ACTION_NETWORK = "com.way.network";
	public static final String ACTION_FILE_SENDER = "com.way.filesend" ;
	public static final String ACTION = "com.way.messageMail";
	public static final String ACTION_FILE_DELETE = "com.way.fileDelete";
	public static final String ACTION_OBJ_UPDATE = "com.way.objUpdate";
	public static final String ACTION_EMAIL_DOWNLOAD_FULL_STATE = "com.way.emailDownloadState";
	public static final String ACTION_EMAIL_FRAME_NEW = "com.way.emailFrameNew";
	public static final String ACTION_EMAIL_SEND_STATE = "com.way.emailSendState";
	public static final String ACTION_MEET = "com.way.messageMeet";
	public static final String BACKKEY_ACTION = "com.way.backKey";
	/**
	 * Unlike the namespaced actions above, these two are bare words, so they must not collide with
	 * other keys used in the same Intent or preference store.
	 */
	public static final String RESTART_SERVICE = "serviceRestart";
	public static final String SAVE_USER = "saveUser";
	
	/**
	 * This value equals the Android framework's headset-plug broadcast action and must stay
	 * exactly as written to match system broadcasts.
	 */
	public static final String ACTION_HEADPHONE_PLUGIN = "android.intent.action.HEADSET_PLUG";
	public static final String ACTION_APP_EXIT = "com.way.appExit";
	public static final String IP_PORT = "ipPort";

	/**
	 * These operation codes are distinct from each other: 100 to 105, 200 and 300.
	 */
	public static final int CONNECTION_INIT = 100;
	public static final int CREATEMEETINGFROUP = 101;
	public static final int REMOVEMEETINGFROUP = 102;
	public static final int ADDMEETINGUSER = 103;
	public static final int ELIMINATEMEETINGUSER = 104;
	public static final int QUITMEETINGUSER = 105;
	public static final int CHANNEL_COLSE = 300;
	public static final int EMAILSENDCODE = 200;	
	
	/**
	 * Only 0, 1 and 3 are defined here, and 2 is not used. These values overlap with EMAIL_lOGIN
	 * and REGISTER_FAIL, so a code can only be read within its own context.
	 */
	public static final int MESSAGECODE_UNRECIEVE_SYSMSG = 0;
	public static final int MESSAGECODE_UNRECIEVE_MEETING = 1;
	public static final int MESSAGECODE_UNRECIEVE_MEETINGREPLY = 3;
	
	public static final int OBJECTUPDATE = 1001;
	public static final String MSGKEY_SERIALBLE = "obj_seriable";
	public static final String SIGNITURE = "signiture";
	public static final String HIIBOOK_FIRSTLOGIN = "hiibook_first_login";
	public static final String HIIBOOK_SIGNITURE = "hiibook_signiture";
	public static final String HIIBOOK_CONFIG_VERSION = "serverconfig_version";
	public static final String EMAIL_INBOX = "INBOX";
	public static final String EMAIL_OUTBOX = "OUTBOX";
	public static final String EMAIL_DRAFTBOX = "DRAFTBOX";
	public static final String MSGKEY = "message";
	public static final String MSG_TYPE = "messageType";
	public static final String MSGKEY_EMAIL_USER = "email_userlink";
	public static final int NOTIFY_ID = 2321;

	/**
	 * EMAIL_lOGIN to EMAIL_SERVICE_END run from 0 to 3. REGISTER_FAIL is also 0, so it cannot be
	 * told apart from EMAIL_lOGIN by value alone.
	 */
	public static final int EMAIL_lOGIN = 0;
	public static final int EMAIL_SEND = 1;
	public static final int EMAIL_RECEIVE = 2;
	public static final int EMAIL_SERVICE_END = 3;
	public static final int REGISTER_FAIL = 0;

	public static final int HEARTBEATBODY = 2;

	/**
	 * postUrl is mutable and built through ServerAddress.of. The endpoint paths below all start
	 * with "/", so a base without a trailing slash joins directly; for example, a base ending in
	 * "/app" plus "/user/save" gives ".../app/user/save".
	 */
	public static String postUrl = ServerAddress.of("http://msg.service.example/app");
	public static final String EMAIL_RLY_MSG = "/email/saveEmailMsg";
	public static final String METHOD_LOGIN_EMAIL_FAIL = "/failureEmail/save";
	
	public static final String METHOD_USER_CREATEUSER = "/user/createUser";
	public static final String METHOD_USER_LOGIN = "/user/save";
	public static final String METHOD_USER_DELETE = "/user/delete";
	public static final String METHOD_USER_MODIFY_INFO = "/user/update";
	public static final String METHOD_WINDOW_QUERY = "/winlink/queryLink";
	public static final String METHOD_WINDOW_TITLE_ALL = "/winlink/findMenuAll";
	public static final String METHOD_WINDOW_DETAIL_ID = "/winlink/findItemList";
	public static final String METHOD_WINDOW_LIKE_ADD = "/winlink/addLikeLink";
	public static final String METHOD_WINDOW_LIKE_ALL = "/winlink/findLikeList";
	public static final String METHOD_WINDOW_LIKE_DELETE = "/winlink/delLikeLink";
	
	public static final String METHOD_MEET_GET_MYMEETS = "/meeting/findMyselfMeeting";
	public static final String METHOD_MEET_GETALL_MEETS = "/meeting/getAllMeeting";
	public static final String METHOD_MEET_CREATE = "/meeting/save";
	public static final String METHOD_MEET_QUITE = "/meeting/quitMeeting";
	public static final String METHOD_MEET_DETAIL = "/meeting/get";
	public static final String METHOD_MEET_DELETE = "/meeting/delete";
	public static final String METHOD_MEET_ADD_PERSON = "/meeting/add";
	public static final String METHOD_MEET_DELETE_PERSON = "/meeting/eliminate";
	public static final String METHOD_MEET_REPLY_MSG = "/meetingReply/save";
	public static final String METHOD_MEET_GET_REPLY_MSG = "/meetingReply/get";
	public static final String METHOD_MEET_GET_CLOUDFILE = "/meetingReply/cloudFile";
	public static final String METHOD_MEET_DELETE_REPLY_MSG = "/meetingReply/delete";
	public static final String METHOD_MEET_GET_MEET_BYID = "/meeting/findMeeting";
	public static final String METHOD_MEET_GET_MEETUSERS = "/meetinguser/get";
	public static final String METHOD_MEET_CREATE_CHECK = "/meeting/check";
	public static final String METHOD_USER_GET_INFO = "/user/get";

	public static final String CONFIGURATION_GET = "/configuration/find";
	public static final String FILE_ZIP_SEE = "/comfile/comall";
	public static final String FILE_IS_EXIST = "/file/isexists";
	/**
	 * This is user-visible Chinese text used as a source label, so it stays unchanged unless the
	 * displayed text should change.
	 */
	public static final String SOURCE_ANDROID = "来自android手机";

	public static boolean IS_MAIL_DEBUG = false;

	/**
	 * net_filePath and postfileExistUrl share the same file-service base, and only the upload URL
	 * adds "/upload".
	 */
	public static String net_filePath = ServerAddress.of("http://file.service.example/appfile/upload");
	public static String postfileExistUrl = ServerAddress.of("http://file.service.example/appfile");
	/**
	 * Environment is queried only once, when the class loads, and each path below captures the
	 * value sdpath had at that moment.
	 */
	public static String sdpath = Environment.getExternalStorageDirectory()
			.getAbsolutePath();
	/**
	 * in_sdpath starts as the empty string, so PATH_TUYA evaluates to "/hiibook/tuya/" at load
	 * time.
	 */
	public static String in_sdpath = "";
	/**
	 * Most of these paths end in "/", but PATH_USER_HEAD and PATH_ATTACH_MEET do not, so code that
	 * appends file names must add the separator for those two. For example, if sdpath is
	 * "/storage/emulated/0", PATH_CAMERA_CAPTURE is "/storage/emulated/0/hiibook/camera/".
	 */
	public static String PATH_CAMERA_CAPTURE = sdpath + "/hiibook/camera/";
	public static String PATH_USER_HEAD = sdpath + "/hiibook";
	public static String PATH_VIDEO_RECORD = sdpath + "/hiibook/video/";
	public static String PATH_VOICE_RECORD = sdpath + "/hiibook/record/";
	public static String PATH_TUYA = in_sdpath + "/hiibook/tuya/";
	public static String PATH_ATTACH_MAIL = sdpath + "/hiibook/mailAttachment/mail/";
	public static String PATH_ATTACH_MEET = sdpath + "/hiibook/meet/attachment";
	public static String PATH_NETWORK_ATTACH =  sdpath + "/hiibook/net/img/";
	/**
	 * This path queries Environment again instead of reusing sdpath and uses File.separator,
	 * giving "<external storage>/hiibook/" with a trailing separator.
	 */
	public static String PATH_SAVE_FILE = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "hiibook" + File.separator;;
	public static String HIIBOOK_CONFIG_NAME = "server.json";

}
