/*
 * Holds the app's shared constants as public static fields of one class that is never instantiated
 * in this code: string keys and file names, integer request, result and state codes, numeric IDs
 * for interface calls and socket messages, server hosts and a port, cache directory names and
 * timing limits in milliseconds. Most fields are compile-time constants, so javac copies their
 * values into every class that reads them, and a changed value only reaches those classes once
 * they are recompiled. The directory paths built with File.separator and the server strings built
 * from DEBUG are not constant expressions; they are computed once, when this class initialises.
 */
package com.prilavia.jinxin.constant;

import java.io.File;

/**
 * <p>
 * 全局常量单元
 * <p>
 * 
 */
public class Constant {

	public static final String APP_SYS_CONST_SP_NAME = "jinxin_sp";
	
	/**
	 * A string key, unlike the API_ID_* fields further down, which are int codes.
	 */
	public static final String API_ID = "apiid";

	// 错误版本号
	public static final String ERR_VERSION_NAME = "1.2.1";
	
	public static final int PUBLIC_CHAT_WITH_ID = 0;
	
	public static final int PRIVATE_CHAT_TARGET_GID = 0;
	public static final int PUBLIC_CHAT_TARGET_GID = 1;
	public static final int QUESTION_CHAT_TARGET_GID = 3;
	public static final int REPLY_CHAT_TARGET_GID = 4;
	public static final int STOCK_POOL_TARGET_GID = 5;
	public static final String CHATTARGET = "chatTarget";

	public static final int LECTURE_WITH_ID = 0;
	public static final int LECTURE_TARGET_GID = -1;
	public static final int GROUP_CHAT_WITH_ID = 0;
	public static final int GROUP_CHAT_TARGET_GID = 2;
	public static final String CHATWITHUID = "chatWithUid";
	public static final String CHATWHO = "chatWho";
	
	/**
	 * The unread types also cover 0 to 5 once each, but in a different order from the target
	 * codes. Private is 1 here but 0 as a target, and public is 4 here but 1 as a target, so a
	 * value from one set can't stand in for the other.
	 */
	public static final int PRIVATE_UNREAD_MSG_TYPE = 1;
	public static final int LECTURE_UNREAD_MSG_TYPE = 0;
	public static final int PUBLIC_UNREAD_MSG_TYPE = 4;
	public static final int QUESTION_UNREAD_MSG_TYPE = 2;
	public static final int REPLY_UNREAD_MSG_TYPE = 3;
	public static final int GROUP_UNREAD_MSG_TYPE = 5;

	public static final int MAX_UNREADCOUNT = 99;
	
	public static final int NO_UNREAD_MSG = 0;
	public static final int NEW_PLATER_RECOMMAND = 2;
	public static final int PUBLISHTEXTVIEWPOINT = 17;
	public static final int PUBLISHPICVIEWPOINT = 18;
	
	public static final String BROWSCONS = "browsCons";
	public static final String URL = "url";
	public static final String STOCKMARK = "stockMark";
	public static final String STOCKMEMO = "stockMemo";	
	public static final String STOCKINFOCODE = "stockCode";
	public static final String STOCKINFONAME = "stockName";
	public static final String STOCKINFOTIME = "stockInfoTime";
	public static final String STOCKINFOREOCORD = "stockInfoRecord";
	public static final String STOCKBID = "stockBid";
	public static final String STOCKOUTPRICE = "stockOutPrice";
	public static final String STOCKDRPRICE = "stockDrPrice";
	public static final String STOCKPERCENT = "stockPercent";
	public static final String STOCKPRICE = "stockPrice";
	
	/**
	 * Numbers repeat across groups in this class. 17 is also PUBLISHTEXTVIEWPOINT, RECORD_FAILED
	 * and HALL_CHAT. A code only tells its meaning within the group that one handler compares it
	 * against.
	 */
	public static final int REQUEST_VIEWPOINT__PHOTO = 17;
	public static final int REQUEST_IMAGE_CROP = 3;
	public static final int RESULT_LOAD_IMAGE = 19;
	
	public static final String VIEWPOINTTEXT = "viewPointText";
	public static final int TEXTVIEWPOINTRESULT = 10;
	/**
	 * The four record states take the consecutive values 17 to 20.
	 */
	public static final int RECORD_FAILED = 17;
	public static final int RECORD_SUCCESS = 18;
	public static final int RECORD_VOLUME = 19;
	public static final int RECORD_TIMEUP = 20;
	/**
	 * 60 * 1000 is int arithmetic giving 60000, well below overflow, and is then widened to long
	 * for this field.
	 */
	public static final long MAX_SOUND_RECORD_TIME = 60 * 1000;
	public static final int TYPEINRESULTCODE = 5;
	/**
	 * Success and failure are adjacent values, 8449 and 8450.
	 */
	public static final int REQUEST_SUCCESS = 8449;
	public static final int REQUEST_FAILED = 8450;
	public static final int REQUEST_TOO_FAST = 101004;

	public static final String STUDIOPOSITION = "studioPosition";
	
	public static final String TYPEINKEY = "typeInKey";
	
	public static final String TYPEINPASSASSUREKEY = "typeInPassAssureKey";
	
	public static final String TYPEINPASSKEY = "typeInPassKey";
	
	public static final String TYPEINNAMEKEY = "typeInNameKey";
	
	public static final String TYPEINITEMKEY = "typeInItemKey";

	public static final String STOCKPUBLISHKEY = "stockPublishKey";

	/**
	 * These two codes are 20 and 21, separate from the publish kinds 1 to 3 below.
	 */
	public static final int STOCKPUBLISHDCCODE = 20;

	public static final int STOCKPUBLISHDPCODE = 21;
	
	public static final int STOCKPUBLISHDR = 1;
	
	public static final int STOCKPUBLISHDC = 2;
	
	public static final int STOCKPUBLISHDP = 3;	
	
	/**
	 * The four STOCKPUBLISH* string keys hold the same text as STOCKDRPRICE, STOCKINFOCODE,
	 * STOCKBID and STOCKINFONAME above. Either name reads the same entry, and changing one string
	 * without its twin splits them.
	 */
	public static final String STOCKPUBLISHDRPRICE = "stockDrPrice";
	
	public static final String STOCKPUBLISHCODE = "stockCode";
	
	public static final String STOCKPUBLISHBID = "stockBid";
	
	public static final String STOCKPUBLISHNAME = "stockName";

	public static final String VIPAPPLYKEY = "vipApplyKey";
	
	/**
	 * The three VIP read states are 0, 1 and -1. The -1 lies outside the 0/1 pair and so can't be
	 * confused with either.
	 */
	public static final int VIPALREADYREAD = 0;
	
	public static final int VIPUNREAD = 1;
	
	public static final int VIPUNKNOWSTATUS = -1;
	
	public static final String NEWMSGNOTIFYKEY = "newMsgNotifyKey";
	
	public static final String SESSIONKEY = "sessionKey";
	
	public static final String AUTHIRIZE_ID = "authirizeId";
	
	public static final String CLIENT_ID_INFO = "client_id_info";
	
	public static final String CLIENT_ID = "cid";
	
	public static final String PAYLOAD = "payload";
	
	/**
	 * A hex literal whose int value is 278.
	 */
	public static final int GROUPREFRESH = 0x116;
	
	public static final String TIMESTAMPPREFERENCE_KEY = "timeStampKey";
	
	public static final String TIMESTAMPPREFERENCE = "timeStampPreference";

	public static final String ENTERROOMSHAREDPREFERENCE = "enterRoomSharedPreference";
	
	public static final String ROOMENTERRECORD = "roomEnterRecord";
	
	public static final String ENTERWHICHITEM = "enterWhitchItem";
	
	public static final String PROVINCEID = "provinceId";
	
	public static final String CITYID = "cityId";
	
	public static final String CITYNAME = "cityName";
	public static final String PROVINCENAME = "provinceName";
	public static final String INSTITUTIONID = "institutionId";

	public static final String MOBILE = "mobile";

	/**
	 * '#' and '@' are not regex metacharacters, so this separator can be passed to String.split as
	 * is and matches literally.
	 */
	public static final String DIVIDE_STRING_CODE = "#@#";
	
	/**
	 * 0 * 60 * 1000 evaluates to 0. With a leading factor n, the expression gives n minutes in
	 * milliseconds.
	 */
	public static final long DELTATIME = 0 * 60 * 1000;

	public static final String EXIT = "exit";
	
	/**
	 * APP的名字
	 */
	public static final String APP_DIR = "jinxin";

	/**
	 * 图片缓存文件夹
	 */
	public static final String IMAGE_CACHE_DIR = APP_DIR + File.separator
			+ "images";

	/**
	 * 文件缓存文件夹
	 */
	public static final String FILE_CACHE_DIR = "files";

	/**
	 * 语音缓存文件夹
	 */
	public static final String SR_CACHE_DIR = APP_DIR + File.separator
			+ "sr";

	/**
	 * 崩溃日志文件夹
	 */
	public static final String CRASH_DIR = APP_DIR + File.separator
			+ "crash";
	/**
	 * 最大的Bitmap缓存 字节为单位
	 */
	public static final int MAX_BITMAP_CACHE = 10 * 1024 * 1024;

	/** 注册页面传递的手机号 **/
	public static final String SIGN_UP_CELLPHONE_NO = "sign_up_cellphone_no";
	/** 注册页面传递的短信验证码 **/
	public static final String SMS_CODE_SMS_ENCODE = "sms_code_sms_encode";
	
	/**
	 * 错误日志文件
	 */
	public static final String CRASH_FILE_EXTENSION = ".log";
	/**
	 * Joined with CRASH_FILE_EXTENSION, a middle part x gives the name "crash-x.log".
	 */
	public static final String CRASH_FILE_PREFIX = "crash-";

	/**
	 * SR_CACHE_DIR above joins APP_DIR and "sr" with File.separator, which gives jinxin/sr where
	 * the separator is "/". FILE_CACHE_DIR has no APP_DIR prefix.
	 */
	public static final String SR_CACHE_FILE_EXTENSION = ".aac";

	/**
	 * 
	 * 服务器调试开关
	 */
	public static boolean DEBUG = false;
	
	/**
	 * Chosen once at class initialisation: DEBUG false gives "demo" and true gives "demo-dev".
	 * DEBUG is not final, so assigning it at run time leaves this value and both host strings
	 * built from it unchanged. Only the initial value of DEBUG selects the server.
	 */
	public static final String DOMAINNAME = DEBUG ? "demo-dev": "demo";
	
	/**
	 * 
	 * 服务器http请求url
	 */
	public static final String HTTP_SERVER_HOST = "http://www."+DOMAINNAME+".example/";
	/**
	 * 
	 * 服务器TCP请求地址
	 */
	public static final String TCP_SERVER_HOST = "proxy.r."+DOMAINNAME+".example";

	/**
	 * HTTP_SERVER_HOST already ends in a slash, so the appended path starts without one. The
	 * result ends in a slash again, ready for a further segment.
	 */
	public static final String NEW_PLAYER_URL = HTTP_SERVER_HOST + "special/info/";
	/**
	 * 服务器http更多url传递参数
	 */
	public static final String MORE_URL = "more";

	/**
	 * 
	 * 服务器端口号
	 */
	public static final int TCP_SERVER_PORT = 15000;

	/**
	 * 语音上传的url
	 */
	public static final String UPLOAD_SOUND_URL = "http://img.s.demo.example/uploadaudio/";

	/**
	 * 图片上传的url
	 */
	public static final String UPLOAD_IMAGE_URL = "http://img.s.demo.example/upload/";

	/**
	 * 上传接口的参数名
	 */
	public static final String UPLOAD_PARAM_FILE = "file";
	/**
	 * The two form field names an upload request carries, one for the file and one for its
	 * extension.
	 */
	public static final String UPLOAD_PARAM_FILE_EXT = "fileExt";

	/**
	 * pt 应用类型
	 */
	public static final String PT = "3";
	/**
	 * PT, QQ and WX are Strings "3", "1" and "2", not ints, so they are compared with equals
	 * rather than ==.
	 */
	public static final String QQ = "1";
	public static final String WX = "2";

	/**
	 * android type 2表示android
	 *
	 */
	public static final String ANDROIDTYPE = "2";
	
	public static final String VIEWPOINT = "view";
	
	/**
	 * The three content kinds take 1 to 3, with 0 unused.
	 */
	public static final int DTYPEVIEWPOINT = 1;
	
	public static final int DTYPESTOCK = 2;
	
	public static final int DTYPEATICLE = 3;

	public static final String KEY_SELECTED_IMAGE_PATH = "key_selected_image_path";

	public static final String KEY_MAX_SELECTED_IMAGE = "key_max_selected_image";

	/**
	 * 6000 ms, that is six seconds.
	 */
	public static final int MY_SOCKET_TIMEOUT_MS = 6000;
	/**
	 * 接口编号
	 */
	public static final int API_ID_ADD_ATTEN = 12;

	/**
	 * Add and delete IDs come in adjacent pairs: follow is 12 and 13, praise is 14 and 15.
	 */
	public static final int API_ID_DEL_ATTEN = 13;

	/**
	 * The same digits as RESULTSUCCESS2 but as a String. A response field must be compared against
	 * the constant of its own type.
	 */
	public static final String ATT_TRUE = "100100";

	public static final int API_ID_ADD_PRAISE = 14;
	
	public static final int API_ID_DEL_PRAISE = 15;

	public static final int API_ID_GET_UNREADCOUNT = 16;

	public static final int API_ID_CHECKUPDATE = 17;
	
	public static final int API_ID_GET_USERPERMISSION = 18;	
	
	public static final int API_ID_GET_ROOM_DETAIL = 19;
	
	public static final int API_ID_OPEN_ACCOUNT = 20;
	
	public static final int API_ID_GET_STOCK = 21;	
	
	public static final int API_ID_GET_BILL = 22;

	public static final int API_ID_GET_OPEN_ACCOUNT_APPLICATION = 23;

	public static final int API_ID_USERINFO = 24;
	
	public static final int API_ID_GET_STOCK_INFO = 25;
	
	public static final int API_ID_UPDATE_USER_INFO = 26;
	
	public static final int API_ID_CHECKISATTEN = 27;
	
	public static final int API_ID_GET_RECOMMEND_STUDIO = 28;
	
	public static final int API_ID_RELEASE_DYNAMICS = 29;

	public static final int API_ID_VIP_APPLY = 30;

	/**
	 * The ad interface IDs 11, 41 and 52 line up with position codes 1 to 3 below. Position 0, the
	 * PC one, has no interface ID here.
	 */
	public static final int API_ID_GETADSINTERFACE_POS = 11;

	public static final int API_ID_GETADSINTERFACE_POS_TWO = 41;

	public static final int API_ID_GETADSINTERFACE_POS_THIRD = 52;

	public static final int GETADSINTERFACE_POS_PC = 0;

	public static final int GETADSINTERFACE_POS = 1;

	public static final int GETADSINTERFACE_POS_TWO = 2;

	public static final int GETADSINTERFACE_POS_THIRD = 3;

	public static final int API_ID_SIGN_UP = 9;

	public static final int API_ID_SMS_CODE = 10;

	public static final int API_ID_ADD_BILL = 31;

	public static final int API_ID_OUT_STOCK = 32;

	public static final int API_ID_FIND_PWD = 44;
	public static final int API_ID_FIND_PWD_2 = 46;
	public static final int API_ID_FIND_PWD_3 = 47;

	public static final int API_ID_CHECK_STOCK_CODE_MOBILE = 48;

	public static final int API_ID_MODIFY_USER_VIP = 49;

	public static final int API_ID_SAVE_THREAD_INFO = 50;

	public static final int API_ID_SEND_SMS = 45;

	public static final int API_ID_GET_VIEWPOINT = 43;

	public static final int API_ID_SEND_VIEWPOINT = 42;

	public static final int API_ID_GET_INVESTMENT_ADVISER_ONLINE = 39;

	public static final int API_ID_GET_RECOMMAND_NEWER_ONLINE = 40;

	public static final int API_ID_EXAMINVIP = 35;

	public static final int API_ID_REFUSEVIP= 36;

	public static final int API_ID_COMMENT_STOCK = 33;

	public static final int API_ID_UPDATE_STOCK_INFO = 34;

	public static final int API_ID_MCROOM_SAVEROOMS = 391;

	public static final int API_ID_MCROOM_CANUPDATE = 392;

	public static final int API_ID_MCROOM_GETROOMS = 393;

	public static final int API_ID_MCROOM_ISCREATE = 394;

	public static final int API_ID_FAVORITES_SAVECONTENT = 401;

	/**
	 * A different number from API_ID_GET_OPEN_ACCOUNT_APPLICATION (23) and
	 * JX_APIID_OPEN_ACCOUNT_APPLICATION (1051), though all three share the
	 * open-account-application name.
	 */
	public static final int MSG_GETOPENACCOUNTAPPLICATION = 4402;

	//消息通知先关参数
	public static final String PREF_NEW_MSG_NOTIFICATION = "pref_new_msg_notification";
	
	public static final String FIRST_ENTER_APP = "firstEnterAppTime";

	public static final String RESPONSECLASS = "responseclass";
	//返回值的结构结果
	public static final int RESULTCODE = 1;
	
	public static final int RESULTSUCCESS = 0;

	public static final int RESULTSUCCESS2 = 100100;
	
	public static final int SERVICEBINDED = 12577;
	
	public static final int RESULTUSERNOTEXISTS = 101003;

	public static final int RESULTFAILED = 100101;
	
	public static final int RESULTFINISHUSERINFO = 102006;
	
	public static final int RESULTDATANOTEXISTS = 103001;
	
	public static final int HALL_CHAT = 17;

	public static final int HALL_GUANDIAN = 18;

	public static final int HALL_DONGTAI = 19;

	public static final int HALL_MY = 20;
	
	//服务器返回值相关
	
	public static final int JX_APIID_ENTER_ROOM_REQUEST = 1000;//进房间
	
	public static final int JX_APIID_ENTER_ROOM_RESPONSE = 1001;//进入房间应答

	public static final int JX_APIID_ADD_ROOM_USER_INF_RESPONSE = 1003;//有用户进入房间	

	public static final int JX_APIID_DEL_ROOM_USER_INF_RESPONSE = 1004;//有用户离开房间

	public static final int JX_APIID_ROOM_USER_INFO_CHG_INF_RESPONSE = 1013;//有人修改用户信息
	
	public static final int JX_APIID_LIVE_LECTURE_INF_RESPONSE = 1021;//直播讲解
	
	public static final int JX_APIID_LECTURE_SEND_REQUEST = 1019;//直播讲解发送
	
	public static final int JX_APIID_RECENT_TALK_TEXT_RESPONSE = 1018;//最近访客有新消息

	public static final int JX_APIID_RECENT_TALK_OBJ_RESPONSE = 1048;//最近访客有新消息
	
	public static final int JX_APIID_HISTROY_LECTURE_GET_RESPONSE = 1023;//获取直播历史讲话
	
	public static final int JX_APIID_TEXT_CHAT_SEND_REQUEST = 1024;//点对点会话讲话发送

	public static final int JX_APIID_TEXT_CHAT_SEND_RESPONSE = 1025;
	
	public static final int JX_APIID_TEXT_CHAT_INF_RESPONSE = 1026;//聊天信息
	
	public static final int JX_APIID_HISTROY_TEXT_CHAT_GET_RESPONSE = 1028;//获取点对点聊天记录
	
	public static final int JX_APIID_TRANS_DATA_INF_RESPONSE = 1041;
	
	public static final int JX_APIID_TRANS_DATA_INF_REQUEST = 1039;
	
	public static final int JX_APIID_GET_USER_LIST_REQUEST = 1011;

	public static final int JX_APIID_GET_USER_LIST_RESPONSE = 1012;

	public static final int JX_APIID_RECENT_TALK_TEXT_REQUEST = 1017;

	public static final int JX_APIID_RECENT_TALK_OBJ_REQUEST = 1047;

	public static final int JX_APIID_HISTROY_LECTURE_GET_REQUEST = 1022;//获取直播讲解记录

	public static final int JX_APIID_HISTROY_TEXT_CHAT_GET_REQUEST = 1027;

	public static final int JX_APIID_ALIVE_REQUEST = 1009;
	
	public static final int JX_APIID_ALIVE_RESPONSE = 1010;

	public static final int JX_APIID_OPEN_ACCOUNT_APPLICATION = 1051;
	/**
	 * The HTTP interface IDs resume here in a different numbering from the socket IDs above: 1 and
	 * 3 to 8, then 37 and 38.
	 */
	public static final int API_ID_GET_ALL_INFO_DETAIL = 4;
	public static final int API_ID_GET_OPEN_ROOM = 5;
	public static final int API_ID_LOGIN = 6;
	public static final int API_ID_SENDCLIENTID = 7;
	public static final int API_ID_GET_ATT_ROOM = 8;
	public static final int API_ID_GET_BINNER_URL = 3;
	public static final int API_ID_GET_USER_DETAIL = 38;
	public static final int API_ID_GET_VIP_DETAIL = 37;
	public static final int API_ID_GET_OPEN_STUDIO = 1;
	
	/**
	 * The seven role values are distinct (0, 1, 5, 10, 30, 50, 200). Listed order does not follow
	 * numeric order, because the adviser is 1.
	 */
	public static final int INVESTMENT_ADVISER = 1;
	public static final int ORDINARY_VISITOR = 0;
	public static final int LOGIN_VISITOR = 5;
	public static final int CUSTOMER_SERVICE = 30;
	public static final int HOUSE_HOLDER = 200;
	public static final int LECTURER = 50;
	public static final int CONSUMER = 10;

	//主页按钮
	public static final int MAINATTN = 17;

	public static final int MAINDISC = 19;

	public static final int MAINHALL = 18;

	public static final int MAINMY = 20;
	
	public static final int ROOMTYPE_ALL = 0;
	
	public static final int ROOMTYPE_STOCK = 1;

	//网络状态
	public static final int NONETWORK = 0;
	
	public static final int WIFI = 1;

	public static final int NOWIFI = 2;

	public static final int NETWORKCONNECTED = 2;
	
	public static final String SHARE_PREFERENCES_JINXIN = "jinxinapp";
	
	public static final String SHARE_PREFERENCES_USER = "user";
	
	/**
	 * The four position indexes take 0 to 3 once each. The stock position is 2 and the viewpoint
	 * position is 1.
	 */
	public static final int GROUPPOSITION = 0;
	
	public static final int STOCKPOSITION = 2;
	
	public static final int VIEWPOINTPOSITION = 1;
	
	public static final int MESSAGEPOSITION = 3;

	public static final int CURRENTSTOCK = 0;
	
	public static final int HISTORYSTOCK = 1;
	
	public static final int GET_OPEN_ROOM_TYPE_0 = 0;
	
	public static final int GET_OPEN_ROOM_TYPE_1 = 1;
	
	/**
	 * These paths are written with "/" and a leading slash, unlike the cache directories built
	 * with File.separator.
	 */
	public static final String STUDIOINFOFILE = "/jinxin/studioInfo.bat";
	
	public static final String LOGIN_USER_BASE_INFO = "/jinxin/random.txt";
	
	public static final String UPDATE_FILENAME = "/jinxin/update.apk";
	
	public static final String UPDATE_TMP = "/jinxin/updateTmp";
	
	public static final String MUST_UPDATE = "0";

	public static final String UPDATE_IS_MUST = "must_update";

	public static final int UPDATE_ERROR_VERSIONCODE = 0;
	
	public static final String UPDATE_URL = "updateUrl";
	
	/**
	 * Declared as byte, so the values 1 to 5 compare against byte or wider fields without a cast.
	 */
	public static final byte VIP1 = 1;

	public static final byte VIP2 = 2;
	
	public static final byte VIP3 = 3;
	
	public static final byte VIP4 = 4;
	
	public static final byte VIP5 = 5;
	
	public static final int DURATION = 2500;
	
	/**
	 * A hex literal whose int value is 4384.
	 */
	public static final int LOADFINISHED = 0x1120;

	public static final int LECTURE_NOTIFY_FLAG = 0x58212;

	public static final int TEXT_NOTIFY_FLAG = 0x58213;

	public static final int SOUND_INTERVAL = 10 * 1000;

	public static final int SHAKE_INTERVAL = 10 * 1000;

	public static final int PUBLIC_SOUND_INTERVAL = 5 * 60 * 1000;

	public static final int PUBLIC_SHAKE_INTERVAL = 5 * 60 * 1000;

	public static final String NEWSOUNDMSGNOTIFYKEY = "newSoundMsgNotifyKey";

	public static final String NEWSHAKEMSGNOTIFYKEY = "newShakeMsgNotifyKey";

	public static final int DELTA_TIME = 60 * 1000;

	public static final String VIP_APPLY_LAST_TIME = "vipApplyLastTime";

	public static final String VIP_APPLY_PREFERENCE = "vipApplyPre";

	public static final int ORDER_NOTIFY_FLAG  = 0x58214;

	public static final int SHOW_STOCK_RIVER = 1;
	
	/**
	 * The share kinds take 1 and 2.
	 */
	public static final int SHARE_POINT = 1;
	
	public static final int SHARE_STOCK = 2;
	
	public static final String MARKETINDEXFILE = "/jinxin/index.bat";
	
	public static final String USERINFOFILE = "/jinxin/userInfo.bat";
	
	public static final String USERPERMISSIONFILE = "/jinxin/userPermision.bat";
	
	public static final String USERPERMISSIONINFOFILE = "/jinxin/userPerInfo.bat";

	public static final String BINNER_URL_LISTS = "/jinxin/binner.bat";

	public static final String CONTACTSFILE = "/jinxin/contacts.bat";

	public static final String VIEW_POINT_IMAGE_POSITION = "view_point_image_position";

	public static final String VIEW_POINT_IMAGE_URLS = "view_point_image_urls";

	public static final String BROWSE_USERID = "browse_userId";

	public static final String BROWSE_IMAGEURL = "browse_imageUrl";

	public static final String BROWSE_CONTENT = "browse_content";

	public static final String BROWSE_TIME = "browse_time";

	public static final String BROWSE_TITLE = "browse_title";

	public static final String BROWSE_URL = "browse_url";

	public static final String IS_FROM_TOP = "is_from_top";
	public static final String STUDIO_ROOM_ID = "studio_room_id";
	public static final String STUDIO_INVID_ID = "studio_invid_id";
	public static final String STUDIO_BEAN_NAME = "studio_bean_name";
	public static final String STUDIO_IS_ATT = "studio_is_att";
	public static final String IS_FIRST_OPEN_APP = "is_first_open_app";

	public static final int NON_PRIVATE_STUDIO = 0;

	public static final int PRIVATE_STUDIO = 1;

	public static final int TRADING_ORDER_DS_NEW = 1;

	/**
	 * The viewpoint delivery states take 0 to 4 once each.
	 */
	public static final int VIEW_POINT_DS_READ = 0;

	public static final int VIEW_POINT_DS_UNREAD = 1;

	public static final int VIEW_POINT_DS_FAILED = 2;

	public static final int VIEW_POINT_DS_SEND_OR_READ = 3;

	public static final int VIEW_POINT_DS_SENDING = 4;

	public static final int TRADING_ORDER_DS_SEND_OR_READ = 2;

	public static final int CHAT_INCOMING = 1;

	public static final int CHAT_OUTGOING = 2;

	/**
	 * Application messages use 0 for read and 1 for new, the reverse of nothing else here but
	 * distinct from the 3 to 6 chat states.
	 */
	public static final int APPLIACTION_MSG_READ = 0;

	public static final int APPLIACTION_MSG_NEW = 1;

	public static final int CHAT_DS_NEW = 3;

	public static final int CHAT_DS_SEND_OR_READ = 4;

	public static final int CHAT_DS_SENDING = 5;

	public static final int CHAT_DS_FAILED = 6;

}
