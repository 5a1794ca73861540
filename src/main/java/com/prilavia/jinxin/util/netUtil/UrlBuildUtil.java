/*
 * Builds the request addresses and parameter maps for the app's HTTP calls to the server at
 * Constant.HTTP_SERVER_HOST. Every URL is made by plain string concatenation: a controller
 * segment, File.separator, an action segment, and then either hyphen-joined values as the last
 * path segment or a query string. Many actions come as a pair of same-named static overloads, one
 * returning the bare endpoint and one returning a HashMap of named parameters. The methods never
 * change any field, so they can be called in any order; only login draws a fresh random value on
 * each call.
 */
package com.prilavia.jinxin.util.netUtil;

import com.prilavia.jinxin.constant.Constant;
import com.prilavia.jinxin.logger.Log;
import com.prilavia.jinxin.util.Utils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Stateless holder of static builders. Because each URL joins segments with File.separator, the
 * result uses '/' only where the runtime's separator is '/', as on Unix-like systems.
 */
public class UrlBuildUtil {
	/**
	 * Path segments and parameter keys used by the builders below. Several names share a value:
	 * APPLICATIONID and STARTID are both "startId", and CITYID and CITY are both "city". Many
	 * methods write the same keys inline as literals rather than through these fields.
	 */
	private static final String APPLICATIONID = "startId";

	private static final String TYPE = "type";

	private static final String UPDATESTOCKINFO = "updateStockInfo";

	private static final String SENDMSG = "sendMsg";

	private static final String GETMSG = "getMsg";

	private static final String GETINVESTMENTADVISER = "getInvestmentAdviser";

	private static final String SPECIAL = "special";
    private static final String USER_ID = "userId";
    private static final String ROOM_ID = "roomId";
    private static final String STARTID = "startId";
    private static final String PAGESIZE = "pageSize";
    private static final String PAGENUMBER = "pageNumber";
	private static final String CHAT = "chat";
	private static final String REFUSEVIP = "refuseVip";
	private static final String EXAMINVIP = "examineVip";
	private static final String OUTSTOCK = "outStock";
	private static final String COMMETSTOCK = "commetStock";
	private static final String ADDBILL = "addBill";
	
	private static final String BID = "bid";
	private static final String CHECK_ATTEN = "checkAtten";
	private static final String RELEASEDYNAMICS = "releaseDynamics";
	private static final String PRAISEINFO = "praiseInfo";
	private static final String DELETEINFO = "deleteInfo";
    private static final String USER = "user";
    private static final String DYNAMIC = "dynamic";
    private static final String GETALLINFODETAIL = "getAllInfoDetail";
    private static final String OPEN_ROOM = "openRoom";
    private static final String ROOM = "room";
    private static final String NAME = "name";
    private static final String SERVERTOKEN = "serverToken";
    private static final String CITYID = "city";
    /**
     * Hyphen separator, the same one the builders write inline as "-" between path values.
     */
    private static final String DASH = "-";
    private static final String GETOPENACCOUNTDETAIL = "getOpenAccountDetail";
    private static final String INFO = "info";
    private static final String ROOM_DETAIL = "roomdetail";
    private static final String SAVEVIEWINFO = "saveViewInfo";
    private static final String VID = "vid";


	private static final String GETADSINTERFACE = "getAdsInterface";
	private static final String RID = "rid";
	private static final String UID = "uid";
	private static final String MYROOM = "myroom";
	private static final String ENTER = "enter";
	private static final String ADD_ATTEN = "addAtten";
	private static final String DEL_ATTEN = "cancelAtten";
	private static final String UPDATECLIENDID = "updateMobileId";
	private static final String MSYS = "msys";
	private static final String SYS = "sys";
	private static final String MROOM="mRoom";
	private static final String MLOGIN="mlogin";
	private static final String GETVIPDETAIL="getVipApplyDetail";
	private static final String OPEN_ACCOUNT="openAccount";
	private static final String CLIENTTYPE="client";
	private static final String GET_BILL="mgetbill";
	private static final String REG = "reg";
	private static final String MOBILE = "mobile";
	private static final String PASSWORD = "password";
	private static final String RANDOM_CODE = "randomCode";
	private static final String LEN = "len";
	/**
	 * ASK, EQUAL and AND are the query-string delimiters used by login and getStock.
	 */
	private static final String ASK = "?";
	private static final String EQUAL = "=";
	private static final String AND = "&";
	private static final String MSGNOREAD = "msgnoread";
	private static final String UPDATE = "getUpdate";
	private static final String VIPAPPLY="vipApply";
	private static final String UPDATE_USER = "updateUser";
    private static final String T = "t";
    private static final String ID = "id";
    private static final String FACE_URL = "faceUrl";
    private static final String GENDER = "gender";
    private static final String PROVINCE = "province";
	private static final String CITY = "city";
    private static final String FINDPWD = "findPwd1";
    private static final String DETAIL = "detail";
    private static final String SMS_CODE = "smsCode";
	private static final String VERSION_CODE = "versionCode";
	private static String RECOMMEND = "recommend";
	private static String GETRECOMMENDNEWER="getRecommendNewer";
    private static final String CONFIRM_PWD = "confirmpwd";
	private static final String PHONE = "phone";
    private static final String EMAIL = "email";
    private static final String INVISTID = "invistid";
    private static final String MY_AUTH_ROOMS = "myAuthRooms";
    private static final String MY_ATTEN_ROOMS = "myAttenRooms";
	private static final String SMS_ENCODE = "smsEncode";
	private static final String GETSTOCK="getStock";
	private static final String GETSTOCKINFO="getStockInfo";
	private static final String MROOM1="mroom";




	/**
	 * Fixed variant that always targets the "room" controller with the pair 1-1, giving HOST +
	 * "room/openRoom/1-1" when the separator is '/'.
	 */
	public static String getOpenStudioUrl(){
		return Constant.HTTP_SERVER_HOST+ROOM+File.separator+OPEN_ROOM+File.separator+1+"-"+1;
	}
	/**
	 * Uses the "mroom" controller rather than "room". For example, roomId 5 and userId 42 give
	 * HOST + "mroom/openRoom/5-42".
	 */
	public static String getOpenStudioUrl(int roomId,long userId){
		return Constant.HTTP_SERVER_HOST+MROOM1+File.separator+OPEN_ROOM+File.separator+roomId+"-"+userId;
	}
	/*股吧获取全部信息*/
	public static String getAllInfoDetailUrl(int roomId,int pNumber,String pageSize,String fromId){
		// The four values go into one hyphen-joined segment in the order room, page number, page
		// size, start id. The two String arguments are inserted as is, so a null becomes the text
		// "null".
		return Constant.HTTP_SERVER_HOST+DYNAMIC+File.separator+GETALLINFODETAIL+File.separator+roomId+"-"+pNumber+"-"+pageSize+"-"+fromId;
	}
	/*删除特别关注和闲聊一板一眼，以及子评论*/
	public static String removeAllInfoDetailUrl(String stype,long uId,long infoId){
		// stype, user id and item id become the last segment; for stype "a", uId 3 and infoId 9 it
		// is "a-3-9".
		return Constant.HTTP_SERVER_HOST+DYNAMIC+File.separator+DELETEINFO+File.separator+stype+"-"+uId+"-"+infoId;
	}
	/**
	 * Produces a GET login URL whose query carries a salted double-MD5 password instead of the raw
	 * one.
	 */
	public static String login(String phone, String password) {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(Constant.HTTP_SERVER_HOST);
		stringBuilder.append(MLOGIN);
		stringBuilder.append(File.separator);
			stringBuilder.append(ENTER);
			stringBuilder.append(ASK);
		// HashMap iteration order is unspecified, so the parameters may appear in the query in any
		// order.
		Map<String, String> map = new HashMap<String, String>();
		// Salt drawn from Utils.randInt with bounds 10000 and 99999 on every call, so two logins
		// with the same password produce different hashes.
		String randomCode = Integer.toString(Utils.randInt(10000, 99999));
		map.put("userId", phone);
		// Password transform: MD5 of the password, upper-cased, with the salt appended, then MD5
		// again and upper-cased. The server needs the salt (randomCode) and the plain length (len)
		// to check it, which is why both are sent alongside.
		map.put("password", Utils.encryptMD5(Utils.encryptMD5(password).toUpperCase() + randomCode).toUpperCase());
		map.put(RANDOM_CODE, randomCode);
		// Length of the unhashed password; a null password would already have failed in the
		// hashing step above.
		map.put(LEN, Integer.toString(password.length()));
		for(Map.Entry<String, String>entry : map.entrySet()){
			stringBuilder.append(entry.getKey());
			stringBuilder.append(EQUAL);
			stringBuilder.append(entry.getValue());
			// Each pair is followed by two ampersands, e.g. "userId=x&&len=6&&".
			stringBuilder.append(AND+AND);
		}
		// Cuts the final two characters, which removes the trailing "&&" left by the loop. This
		// relies on the map never being empty, and it never is, since four entries are always put.
		return 	stringBuilder.toString().substring(0,stringBuilder.toString().length()-2);	
	}
	/*登陆后给服务器发送Id*/
	public static String sendClientId(String phoneNum,String ClientId){
		// The literal 2 leads the segment, so phone "138" and client id "abc" give "2-138-abc".
		// Both strings are inserted verbatim.
		return Constant.HTTP_SERVER_HOST + SYS+ File.separator + UPDATECLIENDID+File.separator+2+"-"+ phoneNum+"-"+ClientId;
	}
	/*我关注的聚合房间*/
	public static String getAttRoom(long userId){
		// Shares the "mroom" controller with the second getOpenStudioUrl and getUnreadCount; the
		// user id is the only path value.
		return Constant.HTTP_SERVER_HOST + MROOM1+ File.separator + MYROOM+File.separator+userId;
	}
	public static String getUserDetail(long userId){
		return Constant.HTTP_SERVER_HOST + USER+File.separator+DETAIL+File.separator+userId;
	}
	/*注册--------------------*/
	public static String signUp(){
		// Endpoint for the registration form built by the overload below.
		return Constant.HTTP_SERVER_HOST+MLOGIN+File.separator+REG;
	} 
	
	/**
	 * Registration parameters. type and userId are always present, while smsCode, randomCode and
	 * the encrypted string are added only when non-null, so callers can reuse this for steps that
	 * lack some of them. The encrypted string is sent under the key "smsEncode".
	 */
	public static Map<String, String> signUp(int type, String userId,
			String smsCode, String randomCode, String encrypterStr) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("type", String.valueOf(type));
		params.put("userId", userId);
		if (smsCode!=null) {
			params.put("smsCode", smsCode);
		}
		if (randomCode!=null) {
			
			params.put("randomCode", randomCode);
		}
		if (encrypterStr!=null) {
			
			params.put("smsEncode", encrypterStr);
		}
		return params;
	}
	
	public static String smsCode(String phone) {
		// The phone number is placed straight into the query with no URL encoding.
		String phoneParams = "userId="+phone;

		return Constant.HTTP_SERVER_HOST+MLOGIN+ File.separator +SMS_CODE+ASK+phoneParams;

	}

	public static String getAdsInterface(){
		// The three ad getters differ only in the trailing path value 1, 2 or 3.
		return Constant.HTTP_SERVER_HOST+GETADSINTERFACE+File.separator+1;
	}
	public static String getAdsInterfaceTwo(){
		return Constant.HTTP_SERVER_HOST+GETADSINTERFACE+File.separator+2;
	}
	public static String getAdsInterfaceThird(){
		return Constant.HTTP_SERVER_HOST+GETADSINTERFACE+File.separator+3;
	}
	public static String addAtten(String uid, String rid) {
		// Same "uid-rid" segment shape as delAtten, which differs only in the action name.
		return Constant.HTTP_SERVER_HOST+ROOM+File.separator+ADD_ATTEN+File.separator+uid+"-"+rid;
	}
	public static String delAtten(String uid, String rid) {
		return Constant.HTTP_SERVER_HOST+ROOM+File.separator+DEL_ATTEN+File.separator+uid+"-"+rid;
	}
	public static String addPraise(String dtype, String tId,String uId,String gtype) {
		// Four values in order dtype, target id, user id and gtype; e.g. "1","7","3","0" gives
		// "praiseInfo/1-7-3-0".
		return Constant.HTTP_SERVER_HOST+DYNAMIC+File.separator+PRAISEINFO+File.separator+dtype+"-"+tId+"-"+uId+"-"+gtype;
	}
	public static String getUnreadCount(String rId,String uId){
		return Constant.HTTP_SERVER_HOST + MROOM1 + File.separator+MSGNOREAD+ File.separator + rId + "-" + uId;
	}
	public static String getRoomDetail(int rid){
		// Unlike most builders, the room id travels as a query parameter, e.g. rid 12 gives HOST +
		// "room/roomdetail?roomId=12".
		String url=Constant.HTTP_SERVER_HOST+ROOM+File.separator+"roomdetail"+"?"+"roomId"+"="+rid;
		return url;
	}
	public static String getUserPermission(long uid,int rid){
		// Path order is user id then room id, the reverse of the argument names' order in
		// checkIsAtt's callers.
		return Constant.HTTP_SERVER_HOST + ROOM + File.separator + "info"+File.separator+uid+"-"+rid;
	}
	//检查升级
	public static String checkUpdate(String clnt){
		// The given value is sent as the versionCode query parameter, e.g. "15" gives
		// "sys/getUpdate?versionCode=15".
		String param = "?versionCode" +EQUAL+ clnt;
		return Constant.HTTP_SERVER_HOST+SYS+ File.separator+UPDATE+ param;
	}
	//开通证券账户
	public static String openAccount(){
		return Constant.HTTP_SERVER_HOST+USER+File.separator+OPEN_ACCOUNT;
	}
	/**
	 * Form parameters for the account-opening endpoint. The numeric ids are stringified with
	 * String.valueOf, and "client" is fixed to "2". A null name, phone or token is stored as a
	 * null value, which HashMap accepts.
	 */
	public static Map<String, String> openAccountParams(int roomId, String name,String phoneNum,
												 long invistId, int provinceId, int CityId,long userId,String serverToken) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("roomId", String.valueOf(roomId));
		params.put("name", name);
		params.put("phone", phoneNum);
		params.put("invistid", String.valueOf(invistId));
		params.put("province", String.valueOf(provinceId));
		params.put("city", String.valueOf(CityId));
		params.put("userId", String.valueOf(userId));
		params.put("client", "2");
		params.put("serverToken", serverToken);
		return params;
	}
	/**
	 * Query-string URL for stock data. The path ends with a separator before '?', so the result
	 * reads HOST + "room/getStock/?rid=..&uid=..&t=..&client=2".
	 */
	public static String getStock(int rid,long uid,long time){
		StringBuilder stringBuilder=new StringBuilder();
		stringBuilder.append(Constant.HTTP_SERVER_HOST);
		stringBuilder.append(ROOM);
		stringBuilder.append(File.separator);
		stringBuilder.append(GETSTOCK);
		stringBuilder.append(File.separator);
		stringBuilder.append(ASK);
		stringBuilder.append("rid"+EQUAL+rid);
		stringBuilder.append(AND);
		stringBuilder.append("uid"+EQUAL+uid);
		stringBuilder.append(AND);
		stringBuilder.append("t"+EQUAL+time);
		stringBuilder.append(AND);
		stringBuilder.append("client"+EQUAL+"2");
		// Logs the complete URL under this class's name.
		Log.log(UrlBuildUtil.class.getName(), "getStock : "+stringBuilder.toString());
		
		return stringBuilder.toString();
	}
	//获取配资申请详细
	public static String getBill(int rid,long uid,long fromId){
		// Path values in order room id, user id, from id.
		return Constant.HTTP_SERVER_HOST+ROOM+File.separator+GET_BILL+File.separator+rid+"-"+uid+"-"+fromId;
	}
	//配资申请进度列表
	public static String getOpenAccountApplication(int roomId, long userId, int pageSize, int pageNumber, long fromId,String serverToken) {
		// Everything, including the server token, travels in the query string. The start id is
		// sent under the key "startId", and client is fixed to 2.
		return Constant.HTTP_SERVER_HOST+ROOM+File.separator+"getOpenAccountDetail?" + "roomId=" + roomId + "&userId="+ userId + "&" +
				"pageSize="+pageSize + "&pageNumber="+pageNumber + "&startId="+ fromId+"&"+"serverToken="+serverToken+ "&client=2";
	}
	//配资申请进度列表
    public static String getOpenAccountApplication2() {
        // Same endpoint as above but with no query, for use with the map-building overload below.
        return Constant.HTTP_SERVER_HOST+ROOM+File.separator+"getOpenAccountDetail";
    }
    /**
     * Map form of getOpenAccountApplication with identical keys. Appending "" to serverToken turns
     * a null token into the string "null" rather than a null entry.
     */
    public static Map<String, String> getOpenAccountApplication2(int roomId, long userId, int pageSize, int pageNumber, long fromId,String serverToken) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("roomId", roomId + "");
        params.put("userId", userId + "" );
        params.put("pageSize", pageSize + "");
        params.put("pageNumber", pageNumber + "" );
        params.put("startId", fromId + "");
        params.put("serverToken", serverToken + "");
        params.put("client", "2"+"");
        return params;
    }
    /**
     * Endpoint for the profile map built by the overload below.
     */
    public static String getUserInfo() {
        return Constant.HTTP_SERVER_HOST + MLOGIN + File.separator + "info";
    }
	/**
	 * The mobile number fills both "id" and "mobile". Password and confirmation are each
	 * MD5-hashed once and upper-cased, with no salt, unlike login. len is passed in by the caller
	 * rather than derived. The six profile fields are added only when non-null.
	 */
	public static Map<String, String> getUserInfo(String mobile, String password, String confirmPassword, int len, String name, String faceUrl, String gender,String province,String city,String email) {
		Map<String, String> params = new HashMap<String, String>();
		params.put(ID, mobile);
		params.put(MOBILE, mobile);
		params.put(PASSWORD, Utils.encryptMD5(password).toUpperCase());
		params.put(CONFIRM_PWD, Utils.encryptMD5(confirmPassword).toUpperCase());
		params.put(LEN, String.valueOf(len));
		if (name != null) {
			params.put(NAME, name);
		}
		if (faceUrl != null) {
			params.put(FACE_URL, faceUrl);
		}
		if (gender != null) {
			params.put(GENDER, gender);
		}
		if (province != null) {
			params.put(PROVINCE, province);
		}
		if (city != null) {
			params.put(CITY, city);
		}
		if (email != null) {
			params.put(EMAIL, email);
		}
		return params;
	}

	public static String getStockInfo() {
		String url=Constant.HTTP_SERVER_HOST+ROOM+File.separator+GETSTOCKINFO;
		return url;
	}
	/*获取持仓*/
	public static Map<String, String> getStockInfo(long uid,int rid,int bid,long t,String serverToken) {
		Map<String, String> params = new HashMap<String, String>();
		params.put(UID, uid + "");
		params.put(RID, rid + "");
		params.put(BID, bid + "");
		params.put(T, t + "");
		params.put(CLIENTTYPE, "2");
		params.put(SERVERTOKEN, serverToken);
		return params;
	}
	/*完善个人信息*/
	public static String updateUserInfo() {
		String url=Constant.HTTP_SERVER_HOST+MLOGIN+File.separator+UPDATE_USER;
		return url;
	}
    /**
     * Unlike getUserInfo, every field is put even when null, so the map always has six entries,
     * and some may hold null values.
     */
    public static Map<String, String> updateUserInfo(String userId, String name, String faceUrl, String gender, String province, String city) {
        Map<String, String> params = new HashMap<String, String>();
        params.put(USER_ID, userId);
        params.put(NAME, name);
        params.put(FACE_URL, faceUrl);
        params.put(GENDER, gender);
        params.put(PROVINCE, province);
        params.put(CITY, city);

        return params;
    }
	/*检查是否关注*/
	public static String checkIsAtt(String userId,String studioId) {
		return Constant.HTTP_SERVER_HOST + ROOM + File.separator + CHECK_ATTEN + File.separator + userId + "-" + studioId;
	}
	/*获取推荐信息*/
    public static String getRecommend() {
        return Constant.HTTP_SERVER_HOST + ROOM + File.separator + RECOMMEND;
    }

	/*股吧发布信息*/
    public static String releaseDynamics() {
        // The path literal matches the SAVEVIEWINFO value; the overload below supplies the
        // single-letter keys.
        return Constant.HTTP_SERVER_HOST + DYNAMIC + File.separator + "saveViewInfo";
    }
	/**
	 * Each argument is stored under the key of the same single letter, so the caller must pass
	 * values in the order rt, u, r, i, t, c, p.
	 */
	public static Map<String, String> releaseDynamics(String rt, String u, String r, String i, String t, String c, String p) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("rt", rt);
		params.put("u", u);
		params.put("r", r);
		params.put("i", i);
		params.put("t", t);
		params.put("c", c);
		params.put("p", p);

		return params;
	}
    public static String vipApply() {
        return Constant.HTTP_SERVER_HOST + ROOM + File.separator + "vipApply";
    }
	/**
	 * Argument order is room, user, vip id, but the keys are uid, rid and vid.
	 */
	public static Map<String, String> vipApply(String rId,String uId,String vId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", uId);
        params.put("rid", rId);
        params.put("vid", vId);
        return params;
    }
    /*配资*/
	public static String addBill() {
		return Constant.HTTP_SERVER_HOST+ROOM+File.separator+ADDBILL;
	}
	/**
	 * Maps the arguments onto different server keys: pszSecu to code, strName to kind, lInvestAmt
	 * to open, lPrice to auth, strReserve to memo, type to direction and subtype to type. A null
	 * memo becomes the text "null" through the + "", while a null lPrice stays null.
	 */
	public static Map<String, String> addBill(int rId, String pszSecu, String strName, String lInvestAmt, String lPrice, String strReserve, long lUID, int type,int subtype,String serverToken) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("roomId", rId+"");
		params.put("code", pszSecu);
		params.put("kind", strName);
		params.put("open", lInvestAmt+"");
		params.put("auth", lPrice);
		params.put("memo", strReserve+"");
		params.put("userId", lUID+"");
		params.put("direction", type+"");
		params.put("type", subtype+"");
		params.put("serverToken", serverToken);
		params.put("client", "2");
		return params;
	}
    /*卖股接口*/
	public static String outStock() {
		return Constant.HTTP_SERVER_HOST+ROOM+File.separator+OUTSTOCK;
	}

	/**
	 * GET variant of outStock. Only title and memo pass through URLEncoder with UTF-8. The other
	 * values, including the token, are inserted verbatim. Each fragment carries its own trailing
	 * '&', and the fixed "client=2" closes the query.
	 */
	public static String outStock2(int rId, long lUID, int iBankId, String strName,String pszNumber, String pszPasswd,String strReserve) throws UnsupportedEncodingException {
		String rId1="rid="+rId+"&";
		String lUID1="userId="+lUID+"&";
		String iBankId1="bid="+iBankId+"&";
		String strName1="title="+ URLEncoder.encode(strName, "utf-8")+"&";
		String pszNumber1="price="+pszNumber+"&";
		String pszPasswd1="memo="+ URLEncoder.encode(pszPasswd,"utf-8")+"&";
		String serverToken="serverToken="+strReserve+"&";
		String type="client=2";
		return Constant.HTTP_SERVER_HOST+ROOM+File.separator+OUTSTOCK+"?"+rId1+lUID1+iBankId1+strName1+pszNumber1+pszPasswd1+serverToken+type;
	}
	/**
	 * Same keys as outStock2 but without URL encoding, since these go into a map rather than a
	 * URL; a null title becomes the text "null".
	 */
	public static Map<String, String> outStock(int rId, long lUID, int iBankId, String strName,String pszNumber, String pszPasswd,String strReserve) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("rid", rId+"");
		params.put("userId", lUID+"");
		params.put("bid", iBankId+"");
		params.put("title", strName+"");
		params.put("price", pszNumber);
		params.put("memo", pszPasswd+"");
		params.put("serverToken", strReserve);
		params.put("client", "2");
		return params;
	}
	public static String commetStock() {
		return Constant.HTTP_SERVER_HOST+ROOM+File.separator+COMMETSTOCK;
	}
	/**
	 * iCheckToken is sent as "auth", pszPasswd as "memo", strReserve as "serverToken" and did as
	 * "operation".
	 */
	public static Map<String, String> commetStock(int rId, long lUID, int iBankId,int iCheckToken,String pszPasswd,String strReserve,String did) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("rid", rId+"");
		params.put("userId", lUID+"");
		params.put("bid", iBankId+"");
		params.put("auth", iCheckToken+"");
		params.put("memo", pszPasswd);
		params.put("serverToken", strReserve);
		params.put("client", "2");
		params.put("operation", did);
		return params;
	}
	public static String updateStockInfo() {
		return Constant.HTTP_SERVER_HOST+ROOM+File.separator+UPDATESTOCKINFO;
	}
	/**
	 * Only two entries: "r" for the room id and "c" for the given string.
	 */
	public static Map<String, String> updateStockInfo(int rId,String strReserve) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("r", rId+"");
		params.put("c", strReserve);
		return params;
	}
	/**
	 * Builds the endpoint and logs it before returning.
	 */
	public static String examineVip(){
		StringBuilder stringBuilder=new StringBuilder();
		stringBuilder.append(Constant.HTTP_SERVER_HOST);
		stringBuilder.append(USER);
		stringBuilder.append(File.separator);
		stringBuilder.append(EXAMINVIP);
		Log.log(UrlBuildUtil.class.getName(), "examineVip : "+stringBuilder.toString());
		return stringBuilder.toString();
	} 
	/**
	 * The caller's type string becomes the "client" value instead of the fixed "2" most builders
	 * use.
	 */
	public static Map<String, String> examineVip(int id,long userId,int roomId,String inviteId,int level,long op_by,String nickname,String type,String serverToken){
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", String.valueOf(id));
		params.put("userId", String.valueOf(userId));
		params.put("roomId", String.valueOf(roomId));
		params.put("inviteId", inviteId);
		params.put("level", level+"");
		params.put("op_by", op_by+"");
		params.put("nickname", nickname);
		params.put("client", type);
		params.put("serverToken", serverToken);
		// keep the token out of the log
		Map<String, String> logged = new HashMap<String, String>(params);
		logged.remove("serverToken");
		Log.log(UrlBuildUtil.class.getName(), "examineVip params : "+logged.toString());
		return params;
	}
	public static String refuseVip(){
		return Constant.HTTP_SERVER_HOST+USER+File.separator+REFUSEVIP;
	}
	/**
	 * The first argument is sent as "id" and the second as "op_by".
	 */
	public static Map<String, String> refuseVip(int rid,long oid){
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", String.valueOf(rid));
		params.put("op_by", oid+"");
		return params;
	}
	public static String getVipApplyDetail(){
		return Constant.HTTP_SERVER_HOST+ROOM+File.separator+GETVIPDETAIL;
	}
	/**
	 * Sends room, user, start id, token and a fixed client "2".
	 */
	public static Map<String, String> getVipApplyDetail(int roomId,long userId,int startId,int pageNumber,int pageSize,String serverToken){
		Map<String, String> params = new HashMap<String, String>();
		params.put("roomId", String.valueOf(roomId));
		params.put("userId", String.valueOf(userId));
		params.put("startId", String.valueOf(startId));
		params.put("client", "2");
		params.put("serverToken", serverToken);
		return params;
	}
	public static String getInvestmentAdviserOnline() {
		return Constant.HTTP_SERVER_HOST+SPECIAL+File.separator+GETINVESTMENTADVISER;
	}
	public static String getRecommendNewerOnline() {
		return Constant.HTTP_SERVER_HOST+SPECIAL+File.separator+GETRECOMMENDNEWER;
	}
	/*发送观点消息*/
	public static String sendViewPointMsg(){
		return Constant.HTTP_SERVER_HOST+CHAT+File.separator+SENDMSG;
	}
	/**
	 * Single-letter keys as in releaseDynamics: opId goes under "r", content "c", name "u" and
	 * face URL "i".
	 */
	public static Map<String, String> sendViewPointMsg(String opId,String content,String name,String faceUrl,String serverToken){
		Map<String, String> params = new HashMap<String, String>();
		 params.put("r", opId);
	     params.put("c", content);
	     params.put("u", name);
	     params.put("i", faceUrl);
	     params.put("client", "2");
	     params.put("serverToken", serverToken);
		return params;
	}

	public static String getViewPointMsg(){
		return Constant.HTTP_SERVER_HOST+CHAT+File.separator+GETMSG;
	}
	/**
	 * The key "i" carries the page number, and n and d are sent as given. For rId 4, d 1,
	 * pageNumber 2 and n 20 the map holds r=4, d=1, n=20, i=2.
	 */
	public static Map<String, String> getViewPointMsg(int rId,int d,long pageNumber,int n){
		Map<String, String> params = new HashMap<String, String>();
		 params.put("r", rId+"");
		 params.put("d", d+"");
		 params.put("n", n+"");
		 params.put("i", pageNumber+"");
		// The parameters are logged twice, once as the map and once as a formatted line.
		Log.log(UrlBuildUtil.class.getName(), "getViewPointMsg"+params);
		Log.log(UrlBuildUtil.class.getName(), "r:"+rId+";d:"+d+";n"+n+";i"+pageNumber);
		return params;
	}
	
	public static String findPwd(){
		return Constant.HTTP_SERVER_HOST+MSYS+File.separator+FINDPWD;
	}
	/**
	 * First step of password recovery; the phone number is sent under "userId".
	 */
	public static Map<String, String> findPwd(String phone,String client){
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", phone);
		params.put("client", client);
		return params;
	}
	public static String sendSmsCode(){
		return Constant.HTTP_SERVER_HOST+MLOGIN+File.separator+"smsCode";
	}
	/**
	 * Sends to the same smsCode action as the smsCode(String) builder, but as a map that also
	 * carries pwd1 and a client value.
	 */
	public static Map<String, String> sendSmsCode(String phone,String pwd1,String client){
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", phone);
		params.put("pwd1", pwd1);
		params.put("client", client);
		return params;
	}
	public static String findPwd2(){
		return Constant.HTTP_SERVER_HOST+MSYS+File.separator+"findPwd2";
	}
	/**
	 * Second recovery step. The id and code are sent together with the phone under "userId" and
	 * the SMS code.
	 */
	public static Map<String, String> findPwd2(String id,String code,String phone,String smsCode,String client){
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", id);
		params.put("code", code);
		params.put("userId", phone);
		params.put("smsCode", smsCode);
		params.put("client", client);
		return params;
	}
	public static String findPwd3(){
		return Constant.HTTP_SERVER_HOST+MSYS+File.separator+"findPwd3";
	}
	/**
	 * Final recovery step. The password and randCode are passed in already prepared, since nothing
	 * here hashes them.
	 */
	public static Map<String, String> findPwd3(String id,String password,String randCode,String len,String serverToken,String client,String userId){
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", userId);
		params.put("id", id);
		params.put("password", password);
		params.put("randCode", randCode);
		params.put("len", len);
		params.put("serverToken", serverToken);
		params.put("client", client);
		return params;
	}
	public static String checkStockCodeMobile(String stockCode,int roomId){
		// Path order is room id then stock code, the reverse of the argument order.
		return Constant.HTTP_SERVER_HOST+ROOM+File.separator+"checkStockCodeMobile"+File.separator+roomId+"-"+stockCode;
	}
	public static Map<String, String> checkStockCodeMobile(String clent,String sToken){
		Map<String, String> params = new HashMap<String, String>();
		params.put("client", clent);
		params.put("serverToken", sToken);
		return params;
	}
	/**
	 * Four values joined by hyphens in order room, operator, level and user ids. The uids string
	 * is inserted unchanged, so any separators inside it stay as given.
	 */
	public static String modifyUserVip(String rid,String oid,String level,String uids){
		return Constant.HTTP_SERVER_HOST+USER+File.separator+"modifyUserVip"+File.separator+rid+"-"+oid+"-"+level+"-"+uids;
	}
	/**
	 * The operator id is sent under "userId", not "op_by".
	 */
	public static Map<String, String> modifyUserVip(String clnt,String sToken,long op_by){
		Map<String, String> params = new HashMap<String, String>();
		params.put("client", clnt);
		params.put("serverToken", sToken);
		params.put("userId", String.valueOf(op_by));
		return params;
	}
	public static String saveTheadInfo(){
		// The only builder using the "login" controller segment.
		return Constant.HTTP_SERVER_HOST+"login"+File.separator+"saveTheadInfo";
	}
	/**
	 * faceUrl is stored under the lower-case key "faceurl" and gender under "sex"; all values may
	 * be null.
	 */
	public static Map<String, String> saveTheadInfo(String oid,String nickname,String faceUrl,String sex,String provinceid,String cityid,String from,String type){
		Map<String, String> params = new HashMap<String, String>();
		params.put("oid", oid);
		params.put("nickname", nickname);
		params.put("faceurl", faceUrl);
		params.put("sex", sex);
		params.put("province", provinceid);
		params.put("city", cityid);
		params.put("from", from);
		params.put("type", type);
		return params;
	}




}
