/*
 * Holds the app's shared constants: broadcast action names, intent extra names, string keys,
 * numeric codes, server API routes, server base addresses and file-system folders. Final fields
 * with literal values are compile-time constants that javac copies into each caller, so changing
 * one needs every user rebuilt. The remaining fields are computed when the class is first
 * initialized: addresses go through ServerAddress.of and folders come from the external storage
 * root, which is read once at that point. The non-final fields can be reassigned at run time.
 * Fields are initialized top to bottom, so each derived folder must stay below SDCARD_ROOT and
 * APP_DIR_WITH_SEPARATOR.
 */
package com.fendanix.hiibook.config;

import android.os.Environment;

import java.io.File;

/**
 * 常量
 *
 */
public class Constant {
    /**
     * Reading this or any other compile-time constant does not initialize the class, so it does
     * not trigger the storage lookup or the ServerAddress.of calls further down.
     */
    public static final String FIRST_LOGIN_KEY = "hiibook_first_login";

    /**
     * A different string from SIGNATURE_KEY ("hiibook_signiture"), so a value stored under one is
     * not found under the other.
     */
    public static final String SIGNATURE_LEGACY_KEY = "signiture";
    public static final String DEVICE_UUID_KEY = "hiibook_device_uuid_prefence_tag";
    /**
     * The three QINIU_ keys differ only in their middle part ("token_value",
     * "token_headImg_value", "token_discoverImg_value"); they must stay distinct or one would
     * shadow another.
     */
    public static final String QINIU_TOKEN_KEY = "qiniu_token_value";
    /**
     * Each CODE_n field holds the number in its name, e.g. CODE_2321 is 2321.
     */
    public static final int CODE_2321 = 2321;
    public static final String QINIU_HEAD_IMG_TOKEN_KEY = "qiniu_token_headImg_value";
    public static final String QINIU_DISCOVER_IMG_TOKEN_KEY = "qiniu_token_discoverImg_value";
    public static final int STATUS_NONE = 0;
    public static final String ACTION_NOTIFYCATION = "com.fendanix.hiibook.action.notifycation";
    /**
     * The two literals are joined at compile time into
     * "com.fendanix.hiibook.action.notifycation.email.sendstate". It begins with
     * ACTION_NOTIFYCATION's text, but NotifycationRecevier compares actions with equals, so the
     * suffix keeps the two apart.
     */
    public static final String ACTION_NOTIFYCATION_EMAIL_SENDSTATE = "com.fendanix.hiibook.action.notifycation" +
            ".email.sendstate";
    public static final String ACTION_BACK_TO_FRONT = "com.fendanix.hiibook.app.action.backto.front";
    public static final String ACTION_USER_OUT = "com.fendanix.hiibook.user.out";
    /**
     * Same text as Android's Intent.ACTION_HEADSET_PLUG, so it matches the system headset plug
     * broadcast.
     */
    public static final String ACTION_HEADSET_PLUG = "android.intent.action.HEADSET_PLUG";
    public static final String ACTION_EMAIL_DOWNLOAD_STATE = "com.way.emailDownloadState";
    public static final String ACTION_EMAIL_SEND_STATE = "com.way.emailSendState";
    public static final String ACTION_EMAIL_FRAME_NEW = "com.way.emailFrameNew";
    public static final String ACTION_INIT_APP = "BROADCAST_RECIVE_INIT_APP_ACTION";
    public static final String ACTION_FILE_DELETE = "com.way.fileDelete";
    public static final String ACTION_MESSAGE_MAIL = "com.way.messageMail";
    public static final String ACTION_FILE_SEND = "com.way.filesend";
    public static final String ACTION_APP_EXIT = "com.way.appExit";
    public static final String ACTION_MESSAGE_MEET = "com.way.messageMeet";
    public static final String ACTION_LOCAL_SEND_MSG = "com.fendanix.hiibook.messageMeet.localSendMsg";
    public static final String ACTION_NETWORK = "com.way.network";
    public static final String ACTION_ACCOUNT_NEW_WORK_MODIFY = "com.fendanix.hiibook.account.newwork.modify";
    public static final String ACTION_TOPSET_MEET_OR_MAIL = "com.fendanix.hiibook.account.action.topset.meetOrMail";
    public static final String ACTION_LIST_LINKMAN = "com.fendanix.hiibook.account.action.list.linkman";
    public static final String ACTION_VIEW_UPDATE = "com.fendanix.hiibook.account.action.viewUpdate";
    /**
     * Joined at compile time into "com.fendanix.hiibook.account.action.mainEmailTheme.mail".
     */
    public static final String ACTION_MAIN_EMAIL_THEME_MAIL = "com.fendanix.hiibook.account.action" +
            ".mainEmailTheme.mail";
    public static final String ACTION_TAG = "com.fendanix.hiibook.account.action_tag";
    public static final String EXTRA_MESSAGE = "message";
    public static final String EXTRA_OBJ_SERIABLE = "obj_seriable";
    public static final String EXTRA_EMAIL_USERLINK = "email_userlink";
    public static final String MESSAGE_NEW_EMAIL_RECEIVE = "message_new_email_recive";
    public static final String EXTRA_MESSAGE_TYPE = "messageType";
    public static final String ACTION_SERVICE_RESTART = "com.fendanix.hiibook.serviceRestart";
    public static final String EXTRA_IP_PORT = "ipPort";
    public static final String EXTRA_SAVE_USER = "saveUser";
    /**
     * Shares the "com.way." prefix with several actions above while others use
     * "com.fendanix.hiibook."; only the exact string matters to a receiver.
     */
    public static final String ACTION_BACK_KEY = "com.way.backKey";

    public static final String SERVER_CONFIG_VERSION_KEY = "serverconfig_version";
    public static final String EMAIL_SHOW_MODE_KEY = "hiibook_email_showMode";
    public static final String EMAIL_LIST_SHOW_MODE_KEY = "hiibook_email_list_showMode";
    public static final String BACKGROUND_SHOW_KEY = "hiibook_background_setShow";
    public static final String SIGNATURE_KEY = "hiibook_signiture";
    public static final String MEET_VERSION_KEY = "prefence_hiibook_meet_verssion";
    public static final String WINDOW_VERSION_KEY = "prefence_hiibook_window_verssion";
    /**
     * ITEM_n, KIND_n and MODE_n each hold n, the same way as the CODE_n fields.
     */
    public static final int ITEM_0 = 0;
    public static final int ITEM_1 = 1;
    public static final int ITEM_2 = 2;
    public static final int ITEM_3 = 3;
    public static final int KIND_0 = 0;
    public static final int KIND_1 = 1;
    public static final int KIND_2 = 2;
    public static final int KIND_3 = 3;
    public static final int KIND_4 = 4;
    public static final int CODE_1006 = 1006;
    public static final int CODE_1007 = 1007;
    public static final int CODE_100 = 100;
    public static final int CODE_101 = 101;
    public static final int CODE_102 = 102;
    public static final int CODE_103 = 103;
    public static final int CODE_1030 = 1030;
    public static final int CODE_104 = 104;
    public static final int CODE_1004 = 1004;
    public static final int CODE_105 = 105;
    public static final int CODE_106 = 106;
    public static final int CODE_107 = 107;
    public static final int CODE_108 = 108;
    public static final int CODE_109 = 109;
    public static final int CODE_300 = 300;
    public static final int CODE_200 = 200;
    public static final int CODE_201 = 201;
    public static final int CODE_1001 = 1001;
    public static final int CODE_1002 = 1002;
    public static final int CODE_1003 = 1003;

    public static final int CODE_1005 = 1005;
    public static final int CODE_1008 = 1008;
    public static final int CODE_1009 = 1009;
    public static final int CODE_1010 = 1010;
    public static final int CODE_1011 = 1011;
    public static final int CODE_1012 = 1012;
    public static final int CODE_1013 = 1013;
    public static final int CODE_1014 = 1014;
    public static final int CODE_1015 = 1015;
    public static final int CODE_1016 = 1016;
    public static final String PLATFORM_ANDROID = "Android";
    public static final String SIGN_KEY = "YOUR_SIGN_KEY_HERE";
    /**
     * Every PATH_ value is a route with a leading "/" and no host, so it needs a base address in
     * front. The base texts given to ServerAddress.of below end without "/", so plain
     * concatenation of the two yields exactly one separator.
     */
    public static final String PATH_UPLOAD_TOKEN = "/secret/uploadToken";
    public static final String PATH_UPLOAD_IMG_TOKEN = "/secret/uploadImgToken";
    public static final String PATH_DISCOVERY_TOKEN = "/secret/discoveryToken";
    public static final String PATH_FIND_MENU = "/secret/findMenu";
    public static final String PATH_CONFIG_JSON_BY_NAME = "/configJsonByName";
    public static final String PATH_GET_VIRTUAL_USER = "/getVirtualUser";
    public static final String PATH_LOGIN_EMAIL = "/loginEmail";
    public static final String PATH_UPDATE_USER_BY_USER_ID = "/secret/updateUserByUserId";
    public static final String PATH_UPLOAD_TOUX = "/upload/uploadToux";
    public static final String PATH_FIND_USER_BY_EMAIL = "/secret/findUserByEmail";
    /**
     * Same route as PATH_FIND_USER_BY_EMAIL, but a separate constant, so editing one leaves
     * callers of the other on the old route.
     */
    public static final String PATH_FIND_USER_BY_EMAIL_ALT = "/secret/findUserByEmail";
    public static final String PATH_IS_ONLINE = "/secret/isOnline";
    public static final String PATH_USER_DELETE = "/user/delete";
    public static final String PATH_CREATE_MEETING = "/secret/createMeeting";
    public static final String PATH_CREATE_MEETING_AND_USER = "/secret/createMeetingAndUser";
    public static final String PATH_DEL_MEETING = "/secret/delMeeting";
    public static final String PATH_DEL_MEET_USER = "/secret/delMeetUser";
    public static final String PATH_GET_MEETING = "/meeting/get";
    /**
     * Same route as PATH_DEL_MEET_USER; the two must be kept in step.
     */
    public static final String PATH_DEL_MEET_USER_ALT = "/secret/delMeetUser";
    public static final String PATH_ADD_MEET_USER = "/secret/addMeetUser";
    public static final String PATH_FIND_ALL_MEET_USER_BY_ID = "/secret/findAllMeetUserById";
    public static final String PATH_SEND_MEET_REPLY = "/secret/sendMeetReply";
    public static final String PATH_MEETING_REPLY_GET = "/meetingReply/get";
    public static final String PATH_FIND_MEET_HISTORY_BY_ID = "/secret/findMeetHistoryById";
    public static final String PATH_MEETING_REPLY_DELETE = "/meetingReply/delete";
    public static final String PATH_FIND_ALL_MEET_BY_EMAIL = "/secret/findAllMeetByEmail";
    public static final String PATH_FIND_MYSELF_MEETING = "/meeting/findMyselfMeeting";
    public static final String PATH_GET_MEETING_BY_ID = "/secret/getMeetingById";
    public static final String PATH_FIND_MENU_ALL = "/secret/findMenuAll";
    public static final String PATH_FIND_ITEM_LIST = "/secret/findItemList";
    public static final String PATH_FIND_LIKE_LIST = "/secret/findLikeList";
    public static final String PATH_ADD_LIKE_LINK = "/secret/addLikeLink";
    public static final String PATH_DEL_LIKE_LINK = "/secret/delLikeLink";
    public static final String PATH_UPDATE_WIN_LINK_ALL = "/secret/updateWinLinkAll";
    public static final String PATH_QUERY_ITEM_LIST = "/secret/queryItemList";
    public static final String PATH_SEND_EMAIL_REPLY = "/secret/sendEmailReply";
    public static final String PATH_GET_SMTP_BY_TWO_EMAIL = "/getSmtpByTwoEmail";
    public static final String PATH_GET_EMAIL_CONFIG = "/getEmailConfig";
    public static final String PATH_GET_SMTP_BY_EMAIL = "/getSMTPByEmail";
    public static final String PATH_IS_EXISTS_FILE = "/upload/isExistsFile";
    public static final String PATH_COMFILE_COMALL = "/comfile/comall";
    public static final String PATH_CONFIGURATION_FIND = "/configuration/find";
    public static final String PATH_LOGIN_ERR_LOG = "/loginErrLog";
    public static final String PATH_FIND_ALL_MEET_FILE_BY_ID = "/secret/findAllMeetFileById";
    public static final String PATH_GET_IMG_PATH = "/system/getImgPath";
    public static final String PATH_APP_FORCE_UPDATE = "/appForceUpdate";
    public static final String PATH_SAVE_NOTIFICATION = "/secret/saveNotification";
    public static final String PATH_FIND_NOTIFICATION = "/secret/findNotification";
    public static final String PATH_UPLOAD_CONTACT_LIST = "/secret/uploadContactList";
    public static final String PATH_SAVE_ALIPAY_ORDER_INFORMATION = "/secret/saveAlipayOrderInformation";
    public static final String PATH_CREATE_NEW_MEETING = "/secret/createNewMeeting";
    public static final String PATH_GET_MEETING_ROLE_BY_EMAIL = "/secret/getMeetingRoleByEmail";
    public static final String PATH_UPDATE_MEETING_ROLE = "/secret/updateMeetingRole";
    public static final String PATH_UPLOAD_EMAIL_THEME = "/secret/uploadEmailTheme";
    public static final String PATH_FIND_THEME_BY_TID = "/secret/findThemeByTid";
    public static final String PATH_FIND_EMAIL_THEME_LIST = "/secret/findEmailThemeList";
    public static final String PATH_MEETING_ROLE_TRANSFER = "/secret/meetingRoleTransfer";
    public static final String PATH_UPDATE_MEETING_USER_MODULE = "/secret/updateMeetingUserModule";
    public static final String PATH_UPDATE_MEETING_THEME = "/secret/updateMeetingTheme";
    public static final String PATH_UPDATE_MEETING_TEMP = "/secret/updateMeetingTemp";
    public static final String PATH_GET_MEETING_ROLE_MODULE = "/secret/getMeetingRoleModule";
    public static final String PATH_UPDATE_MEETING_THEME_IMG = "/secret/updateMeetingThemeImg";
    public static final String PATH_PUBLIC_POST = "/secret/publicPost";
    public static final String PATH_USER_CAID_HISTORY = "/secret/userCaidHistory";
    public static final String PATH_EARNINGS_ORDER_LIST = "/secret/earningsOrderList";
    public static final String PATH_WITHDRAWAL_RECORD_LIST = "/secret/withdrawalRecordList";
    public static final String PATH_FIND_PAGING_POST_LIST = "/secret/findPagingPostList";
    public static final String PATH_USER_ACCOUNT = "/secret/userAccount";
    public static final String PATH_SEND_PHONE_CODE = "/secret/sendPhoneCode";
    public static final String PATH_SUB_BING_INFO = "/secret/subBingInfo";
    public static final String PATH_SUB_WITHDRAWAL = "/secret/sbuWithdrawal";
    public static final String PATH_OPEN_CAID = "/secret/openCaid";
    public static final String PATH_SUB_CAID_ANSWER = "/secret/subCaidAnswer";
    public static final String PATH_POST_PRAISE = "/secret/postPraise";
    public static final String PATH_UPDATE_CONTACTS = "/secret/updateContacts";
    public static final String PATH_FIND_CONTACTS = "/secret/findContacts";
    /**
     * Same route as PATH_UPDATE_WIN_LINK_ALL.
     */
    public static final String PATH_UPDATE_WIN_LINK_ALL_ALT = "/secret/updateWinLinkAll";
    public static final String PATH_UPLOAD_EMAIL_CONF = "/uploadEmailConf";
    public static final String PATH_SESSION_TOP_LIST = "/sessionTopList";
    /**
     * FOLDER_INBOX here is the string "INBOX", while FolderTypes.FOLDER_INBOX is the int -101;
     * they share a name but not a type.
     */
    public static final String FOLDER_OUTBOX = "OUTBOX";
    public static final String FOLDER_INBOX = "INBOX";
    public static final String FOLDER_DRAFTBOX = "DRAFTBOX";
    public static final String ENCODED_STRING = "OTkg61d1XcleXfrlvykL1kC5t6B6uSAAQ==";
    public static final String FOLDER_ID_SUFFIX = "_FOLDER_ID";
    public static final int MODE_0 = 0;
    public static final int MODE_1 = 1;
    public static final String PATH_FIND_CONTACT_VIEW_LIST = "/secret/findContactViewList";
    public static final String PATH_UPDATE_GROUP = "/secret/updateGroup";
    /**
     * Same route as PATH_UPDATE_CONTACTS, and PATH_FIND_CONTACTS_ALT below matches
     * PATH_FIND_CONTACTS in the same way.
     */
    public static final String PATH_UPDATE_CONTACTS_ALT = "/secret/updateContacts";
    public static final String PATH_BATCH_CONTACT_UPDATE_GROUP = "/secret/batchContactUpateGroup";
    public static final String PATH_FIND_CONTACTS_ALT = "/secret/findContacts";
    public static final String PATH_DEL_CONTACTS = "/secret/delContacts";
    public static final String PATH_DELETE_GROUP = "/secret/deleteGroup";
    /**
     * 启动页图片地址
     */
    public static final String PATH_START_PAGE_IMG = "/startPageImg";
    public static final String PATH_UPLOAD_LOG_FILE = "/upload/uploadLogFile";
    public static final String PATH_GET_TEMPLATE_DATA = "/getTemplateData";
    /**
     * Each help address goes through ServerAddress.of during class initialization, so these are
     * not compile-time constants even though they are final; callers read the field at run time.
     */
    public static final String HELP_URL_QQ = ServerAddress.of("http://vendor.example/help/qq.html");
    public static final String HELP_URL_163 = ServerAddress.of("http://vendor.example/help/163.html");
    public static final String HELP_URL_126 = ServerAddress.of("http://vendor.example/help/126.html");
    public static final String HELP_URL_DEF = ServerAddress.of("http://vendor.example/help/def.html");
    /********************** adverts **********************/
    public static final String PATH_USER_ADVERT_REPORT = "/secret/userAdvertReport";
    public static final String PATH_USER_ADVERT_COUNT_INFO = "/secret/userAdvertCountInfo";
    public static final String PATH_UPDATE_BG_PICTURE = "/secret/updateBgPicture";
    /**
     * Plain int ports kept apart from the addresses below; none of the base addresses here
     * contains either number.
     */
    public static final int PORT_SECURE = 6868;
    public static final int PORT_PLAIN = 6969;

    /**
     * The only base address that is final; SERVER_URL and the rest can be reassigned at run time.
     */
    public static final String SERVER_URL_HTTP = ServerAddress.of("http://message.vendor.example:8443");
    /**
     * Reassigning SERVER_URL does not change BASE_URL, SERVER, HOST_URL, NODE_BASE_URL or baseUrl.
     * Each of them was computed separately from the same text at class initialization, so a change
     * of server must update every one.
     */
    public static String SERVER_URL = ServerAddress.of("https://message.vendor.example");
    public static String UPLOAD_URL = ServerAddress.of("http://files.example/upload");
    /**
     * A bare IPv4 address with port 8888 rather than a host name.
     */
    public static String IP_SERVER_URL = ServerAddress.of("http://203.0.113.42:8888");
    /**
     * DISCOVERY_SERVER_URL below is built from the same text but is a separate field.
     */
    public static String DIS_SERVER_URL = ServerAddress.of("http://dis.vendor.example");
    /**
     * The app's API server under the other names the code reads it by. All are the host of
     * SERVER_URL, which the meeting, contact, window, discover and wallet calls share.
     */
    public static String BASE_URL = ServerAddress.of("https://message.vendor.example");
    public static String SERVER = ServerAddress.of("https://message.vendor.example");
    public static String HOST_URL = ServerAddress.of("https://message.vendor.example");
    public static String NODE_BASE_URL = ServerAddress.of("https://message.vendor.example");
    public static String baseUrl = ServerAddress.of("https://message.vendor.example");
    /**
     * The discover server that hands out the discover upload token (DIS_SERVER_URL's host).
     */
    public static String DISCOVERY_SERVER_URL = ServerAddress.of("http://dis.vendor.example");
    /**
     * Where stored files are fetched from by their server path (UPLOAD_URL's host). The server
     * path is appended as it is and starts with "/".
     */
    public static String imageBaseUrl = ServerAddress.of("http://files.example");
    /**
     * Built from the same text as imageBaseUrl but a separate field.
     */
    public static String PIC_PATH = ServerAddress.of("http://files.example");
    /**
     * Read once, when Constant is first initialized, and every folder below copies the string at
     * that moment, so later changes to storage or to this field do not reach them. If a derived
     * field were moved above this line, the qualified forward reference Constant.SDCARD_ROOT would
     * read null and the folder would begin with "null".
     */
    public static String SDCARD_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath();
    public static String DATA_ROOT = "";
    /**
     * E.g. with a root of /sdcard this is "/sdcard/hiibook/compress/".
     */
    public static String COMPRESS_DIR = Constant.SDCARD_ROOT + "/hiibook/compress/";
    public static String CAMERA_DIR = Constant.SDCARD_ROOT + "/hiibook/camera/";
    /**
     * No trailing separator, unlike APP_DIR_WITH_SEPARATOR, which names the same folder with one.
     */
    public static String APP_DIR = Constant.SDCARD_ROOT + "/hiibook";
    public static String VIDEO_DIR = Constant.SDCARD_ROOT + "/hiibook/video/";
    public static String RECORD_DIR = Constant.SDCARD_ROOT + "/hiibook/record/";
    public static String DOODLE_DIR = Constant.DATA_ROOT + "/hiibook/tuya/";
    public static String MAIL_ATTACHMENT_DIR = Constant.SDCARD_ROOT + "/hiibook/mailAttachment/mail/";
    /**
     * No trailing separator, while most neighbours end with "/"; check each folder's form before
     * adding a file name.
     */
    public static String MEET_ATTACHMENT_DIR = Constant.SDCARD_ROOT + "/hiibook/meet/attachment";
    public static String NET_IMG_DIR = Constant.SDCARD_ROOT + "/hiibook/net/img/";
    /**
     * File.separator is "/" on Android, so this equals SDCARD_ROOT + "/hiibook/"; it calls
     * Environment again rather than reading SDCARD_ROOT.
     */
    public static String APP_DIR_WITH_SEPARATOR = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + "hiibook" + File.separator;
    /**
     * A bare file name with no folder.
     */
    public static String SERVER_CONFIG_FILE = "server.json";
    /**
     * The external storage root without a trailing separator; callers append "/hiibook/...".
     */
    public static String SD_CARD_PATH = Constant.SDCARD_ROOT;
    /**
     * Holds SDCARD_ROOT's value as it was at initialization, like SD_CARD_PATH.
     */
    public static String ROOT_PATH = Constant.SDCARD_ROOT;
    /**
     * The app folder with a trailing separator; callers append a sub folder such as "pic" or
     * "file".
     */
    public static String BASE_PATH = Constant.APP_DIR_WITH_SEPARATOR;
    /**
     * SAVE_DIR, PIC_ROOT_DIR and appRootDir are further copies of APP_DIR_WITH_SEPARATOR, and all
     * end with "/".
     */
    public static String SAVE_DIR = Constant.APP_DIR_WITH_SEPARATOR;
    public static String PIC_ROOT_DIR = Constant.APP_DIR_WITH_SEPARATOR;
    public static String appRootDir = Constant.APP_DIR_WITH_SEPARATOR;
    /**
     * Received files; no trailing separator, callers add one before the name.
     */
    public static String FILE_ROOT_PATH = Constant.SDCARD_ROOT + "/hiibook/file";
    /**
     * Photos taken or drawn in the app (with a trailing separator).
     */
    public static String PHOTO_DIR = Constant.SDCARD_ROOT + "/hiibook/photo/";
    /**
     * Pictures saved by the app: picked, downloaded and the start-page image.
     */
    public static String IMAGE_DIR = Constant.SDCARD_ROOT + "/hiibook/image/";
    /**
     * Same text as IMAGE_DIR, but built by a separate run-time concatenation, so the two are equal
     * by equals yet may be different objects; compare folder strings with equals, not ==.
     */
    public static String IMAGE_PATH = Constant.SDCARD_ROOT + "/hiibook/image/";
    /**
     * Compressed copies of images before upload; callers add a per-image folder.
     */
    public static String IMAGE_COMPRESS_DIR = Constant.SDCARD_ROOT + "/hiibook/compress/image/";
    /**
     * Screenshots of mails shared to a meeting; no trailing separator.
     */
    public static String SCREENSHOT_DIR = Constant.SDCARD_ROOT + "/hiibook/screenshot";
    /**
     * Mail attachments, one folder per account under it: MAIL_ATTACHMENT_ROOT + email + "/" + name.
     */
    public static String MAIL_ATTACHMENT_ROOT = Constant.SDCARD_ROOT + "/hiibook/mailAttachment/";
    /**
     * Voice messages recorded in mail chats and doodles, and in meetings.
     */
    public static String VOICE_DIR = Constant.SDCARD_ROOT + "/hiibook/voice/";
    /**
     * VOICE_PATH matches VOICE_DIR and RECORD_PATH matches RECORD_DIR, each built separately.
     */
    public static String VOICE_PATH = Constant.SDCARD_ROOT + "/hiibook/voice/";
    public static String RECORD_PATH = Constant.SDCARD_ROOT + "/hiibook/record/";
    /**
     * Downloaded copies of meeting files; CACHE_DIR has a trailing separator, cacheDir has none.
     */
    public static String CACHE_DIR = Constant.SDCARD_ROOT + "/hiibook/cache/";
    public static String cacheDir = Constant.SDCARD_ROOT + "/hiibook/cache";
    /**
     * Mutable and starts false; any code can change it, so its value depends on what has run
     * before.
     */
    public static boolean GLOBAL_FLAG = false;
}
