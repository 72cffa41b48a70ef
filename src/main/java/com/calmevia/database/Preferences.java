/*
 * Keeps the app's login, account, location, device-id, push and card fields in one private
 * SharedPreferences file named "ucube", with one static getter and setter per key. Every setter
 * goes through the private put, which picks the typed Editor method from the runtime class of the
 * boxed value and commits synchronously. Getters read the shared prefs field directly and return a
 * fixed default when the key is absent. init must run once with the Application before any other
 * call, because every method dereferences prefs. Keys carry no type of their own, so each key must
 * be read with the same type it was written with.
 */
package com.calmevia.database;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * All members are static, so every caller in the process shares one prefs reference and one
 * backing file.
 */
public class Preferences {
	/**
	 * Stays null until init runs; any getter or put called before that throws
	 * NullPointerException.
	 */
	private static SharedPreferences prefs;

	public static void init(Application app) {
		// MODE_PRIVATE limits the file to this app; calling init again just replaces the reference
		// with the same named file.
		prefs = app.getSharedPreferences("ucube", Context.MODE_PRIVATE);
	}

	/*  第三方登陆 start */

	public static final String PREF_AUTH_PROVIDER = "auth_provider";

	public static final String PREF_AUTH_UID = "auth_uid";

	public static final String PREF_AUTH_NAME = "auth_name";

	public static final String PREF_AUTH_NICKNAME = "auth_nickname";

	public static final String PREF_AUTH_ACCESS_TOKEN = "auth_access_token";

	public static final String PREF_AUTH_ACCESS_HEADURL = "auth_access_headurl";

	public static final String PREF_AUTH_EXPIRED_TIME = "auth_expired_time";

	public static final String PREF_AUTH_SINA = "weibo";

	public static final String PREF_AUTH_TENCENT = "t.qq";

	public static final String PREF_AUTH_RENREN = "qq";

	public static final String PREF_AUTH_QQ = "renren";

	/**
	 * Each Tencent field lives under its own key, so writing one never clears the others; an old
	 * value stays until it is overwritten.
	 */
	public static final String PREF_AUTH_TENCENT_OPENID = "openid";

	public static final String PREF_AUTH_TENCENT_CLIENTID = "clientId";

	public static final String PREF_AUTH_TENCENT_CLIENTIP = "clientIP";

	public static final String PREF_AUTH_TENCENT_OAUTHVERSION = "oauthVersion";

	public static final String PREF_AUTH_TENCENT_SCOPE = "scope";



	public static void putAuthTencentScope(String scope) {
		put(PREF_AUTH_TENCENT_SCOPE, scope);
	}

	public static String getAuthTencentScope() {
		// Returns the empty string both when nothing was stored and when an empty string was
		// stored, so callers cannot tell the two apart; the other string getters behave the same
		// way.
		return prefs.getString(PREF_AUTH_TENCENT_SCOPE, "");
	}



	public static void putAuthTencentOAuthVersion(String oauthVersion) {
		put(PREF_AUTH_TENCENT_OAUTHVERSION, oauthVersion);
	}

	public static String getAuthTencentOAuthVersion() {
		return prefs.getString(PREF_AUTH_TENCENT_OAUTHVERSION, "");
	}



	public static void putAuthTencentClientIp(String clientIp) {
		put(PREF_AUTH_TENCENT_CLIENTIP, clientIp);
	}

	public static String getAuthTencentClientIp() {
		return prefs.getString(PREF_AUTH_TENCENT_CLIENTIP, "");
	}



	public static void putAuthTencentClientId(String clientid) {
		put(PREF_AUTH_TENCENT_CLIENTID, clientid);
	}

	public static String getAuthTencentClientId() {
		return prefs.getString(PREF_AUTH_TENCENT_CLIENTID, "");
	}



	public static void putAuthTencentOpenId(String openId) {
		put(PREF_AUTH_TENCENT_OPENID, openId);
	}

	public static String getAuthTencentOpenId() {
		return prefs.getString(PREF_AUTH_TENCENT_OPENID, "");
	}



	public static void putAuthQQ(String qq) {
		put(PREF_AUTH_QQ, qq);
	}

	public static String getAuthQQ() {
		return prefs.getString(PREF_AUTH_QQ, "");
	}



	public static void putAuthRenren(String renren) {
		put(PREF_AUTH_RENREN, renren);
	}

	public static String getAuthRenren() {
		return prefs.getString(PREF_AUTH_RENREN, "");
	}



	public static void putAuthTencent(String tencent) {
		put(PREF_AUTH_TENCENT, tencent);
	}

	public static String getAuthTencent() {
		return prefs.getString(PREF_AUTH_TENCENT, "");
	}



	public static void putAuthSina(String sina) {
		put(PREF_AUTH_SINA, sina);
	}

	public static String getAuthSina() {
		return prefs.getString(PREF_AUTH_SINA, "");
	}



	/**
	 * Stored as a String under "auth_expired_time", a key independent of the long value that
	 * putExpireTime writes under "expiretime".
	 */
	public static void putAuthExpiredTime(String expiresIn) {
		put(PREF_AUTH_EXPIRED_TIME, expiresIn);
	}

	public static String getAuthExpiredTime() {
		return prefs.getString(PREF_AUTH_EXPIRED_TIME, "");
	}



	public static void putAuthAccessHeadUrl(String headUrl) {
		put(PREF_AUTH_ACCESS_HEADURL, headUrl);
	}

	public static String getAuthAccessHeadUrl() {
		return prefs.getString(PREF_AUTH_ACCESS_HEADURL, "");
	}



	public static void putAuthAccessToken(String token) {
		put(PREF_AUTH_ACCESS_TOKEN, token);
	}

	public static String getAuthAccessToken() {
		return prefs.getString(PREF_AUTH_ACCESS_TOKEN, "");
	}



	public static void putAuthNickName(String nickname) {
		put(PREF_AUTH_NICKNAME, nickname);
	}

	public static String getAuthNickName() {
		return prefs.getString(PREF_AUTH_NICKNAME, "");
	}



	public static void putAuthName(String name) {
		put(PREF_AUTH_NAME, name);
	}

	public static String getAuthName() {
		return prefs.getString(PREF_AUTH_NAME, "");
	}



	public static void putAuthUid(String uid) {
		put(PREF_AUTH_UID, uid);
	}

	public static String getAuthUid() {
		return prefs.getString(PREF_AUTH_UID, "");
	}



	/**
	 * Like the other auth setters, this issues its own commit, so saving a full login means one
	 * disk write per field.
	 */
	public static void putAuthProvider(String provider) {
		put(PREF_AUTH_PROVIDER, provider);
	}

	public static String getAuthProvider() {
		return prefs.getString(PREF_AUTH_PROVIDER, "");
	}


	/* 第三方登陆 end*/


	//<!-- 标识当前的纬度 -->
	public static final String PREF_CURRENT_LAT = "prefs_cur_lat";

	//<!-- 标识当前的经度 -->
	public static final String PREF_CURRENT_LNG = "prefs_cur_lng";

	/**
	 * Latitude and longitude are separate keys written by separate commits, so a reader running
	 * between putCurrentLat and putCurrentLng can see a new latitude paired with the old
	 * longitude.
	 */
	public static void putCurrentLat(String lat) {
		put(PREF_CURRENT_LAT, lat);
	}

	public static String getCurrentLat() {
		return prefs.getString(PREF_CURRENT_LAT, "");
	}

	public static void putCurrentLng(String lng) {
		put(PREF_CURRENT_LNG, lng);
	}

	public static String getCurrentLng() {
		return prefs.getString(PREF_CURRENT_LNG, "");
	}


	public static final String PREF_UUID = "uuid";

	public static final String PREF_EXPIRETIME = "expiretime";


    /* 公共字段
     *
     */

	public static void putExpireTime(long expiretime) {
		// The long autoboxes to Long, so put takes its putLong branch; it must be read with
		// getLong, as getExpireTime does.
		put(PREF_EXPIRETIME, expiretime);
	}

	public static long getExpireTime() {
		// Returns 0 when the key was never written.
		return prefs.getLong(PREF_EXPIRETIME, 0);
	}


	public static final String PREF_OAUTH_TOKEN = "oauth_token";

	public static void putOAuthToken(String token) {
		put(PREF_OAUTH_TOKEN, token);
	}

	public static String getOAuthToken() {
		return prefs.getString(PREF_OAUTH_TOKEN, "");
	}


	/**
	 * Short, server and plain UUIDs and the GUID are four independent keys; setting one leaves the
	 * others as they were.
	 */
	public static final String PREF_SHORT_UUID = "short_uuid";

	public static void putShortUUID(String short_uuid) {
		put(PREF_SHORT_UUID, short_uuid);
	}

	public static String getShortUUID() {
		return prefs.getString(PREF_SHORT_UUID, "");
	}

	public static final String PREF_SERVER_UUID = "server_uuid";

	public static void putServerUUID(String uuid) {
		put(PREF_SERVER_UUID, uuid);
	}

	public static String getServerUUID() {
		return prefs.getString(PREF_SERVER_UUID, "");
	}

	public static final String PREF_GUID = "guid";

	public static void putGUID(String guid) {
		put(PREF_GUID, guid);
	}

	public static String getGUID() {
		return prefs.getString(PREF_GUID, "");
	}


	/*加加账户相关数据*/

	public static final String PREF_USER_NAME = "username";

	public static final String PREF_UMENG_NICK_NAME = "umeng_nickname";

	public static final String PREF_NICK_NAME = "nickname";

	public static final String PREF_USER_TYPE = "usertype";

	public static final String PREF_USER_HEAD = "userhead";

	public static final String PREF_REAL_NAME = "realname";

	public static final String PREF_USER_SEX = "sex";

	public static final String PREF_USER_MOBILE = "user_mobile";

	public static final String PREF_USER_PASSWORD = "password";

	public static final String PREF_IS_FIRST_MAIN = "is_first_main";


	public static final String PREF_PURCHASE_PASSWORD = "perchase_password";

	/**
	 * Reads the key that putUserName writes further down.
	 */
	public static String getUserName() {
		return prefs.getString(PREF_USER_NAME, "");
	}

	/**
	 * Kept under its own key, apart from PREF_NICK_NAME, so putNickName does not change this
	 * value.
	 */
	public static void putUmengNickName(String nickName) {
		put(PREF_UMENG_NICK_NAME, nickName);
	}

	public static String getUmengNickName() {
		return prefs.getString(PREF_UMENG_NICK_NAME, "");
	}

	public static void putNickName(String nickName) {
		put(PREF_NICK_NAME, nickName);
	}

	public static String getNickName() {
		return prefs.getString(PREF_NICK_NAME, "");
	}

	public static void putUserType(String userType) {
		put(PREF_USER_TYPE, userType);
	}

	public static String getUserType() {
		return prefs.getString(PREF_USER_TYPE, "");
	}

	public static void putUserHead(String userHead) {
		put(PREF_USER_HEAD, userHead);
	}

	public static String getUserHead() {
		return prefs.getString(PREF_USER_HEAD, "");
	}

	public static void putRealName(String realName) {
		put(PREF_REAL_NAME, realName);
	}

	public static String getRealName() {
		return prefs.getString(PREF_REAL_NAME, "");
	}

	public static void putUserSex(String userSex) {
		put(PREF_USER_SEX, userSex);
	}

	public static String getUserSex() {
		return prefs.getString(PREF_USER_SEX, "");
	}

	public static void putUserMobile(String userMobile) {
		put(PREF_USER_MOBILE, userMobile);
	}

	public static String getUserMobile() {
		return prefs.getString(PREF_USER_MOBILE, "");
	}

	/**
	 * 用户账号
	 *
	 * @param userName
	 */
	public static void putUserName(String userName) {
		// Writes "username", the same key getUserName reads.
		put(PREF_USER_NAME, userName);
	}

	public static String getUserPassword() {
		return prefs.getString(PREF_USER_PASSWORD, "");
	}


	public static void putIsFirstMain(boolean isFirst) {
		put(PREF_IS_FIRST_MAIN, isFirst);
	}

	public static boolean getIsFirstMain() {
		// The default is true, so a fresh install or cleared data reports true until
		// putIsFirstMain(false) has been stored.
		return prefs.getBoolean(PREF_IS_FIRST_MAIN, true);
	}

	/**
	 * The string is written as given, with no transformation, and getUserPassword returns it
	 * unchanged.
	 */
	public static void putUserPassword(String password) {
		put(PREF_USER_PASSWORD, password);
	}

	public static void putPurchasePassword(String perchasePassword) {
		put(PREF_PURCHASE_PASSWORD, perchasePassword);
	}

	public static String getPurchasePassword() {
		return prefs.getString(PREF_PURCHASE_PASSWORD, "");
	}


	/**
	 * These generic readers accept any key, but the type must match how the key was written,
	 * because SharedPreferences throws ClassCastException on a mismatch; for example
	 * getLongValue(PREF_COMMIT_SUM) fails because putCommitSum stores an Integer.
	 */
	public static long getLongValue(String key) {
		return prefs.getLong(key, 0);
	}

	public static float getFloatValue(String key) {
		return prefs.getFloat(key, 0);
	}

	/**
	 * Returns "" when absent; a key holding a long, such as PREF_EXPIRETIME, throws
	 * ClassCastException here instead.
	 */
	public static String getStringValue(String key) {
		return prefs.getString(key, "");
	}

	public static void putUUID(String uuid) {
		Preferences.put(PREF_UUID, uuid);
	}

	public static String getUUID() {
		return prefs.getString(PREF_UUID, "");
	}


	public static final String PREF_PLATFORM = "platform";
	public static final String PREF_PLATFORM_ID = "platform_id";

	public static void putPlatform(String pf) {
		Preferences.put(PREF_PLATFORM, pf);
	}

	public static String getPlatform() {
		return prefs.getString(PREF_PLATFORM, "");
	}

	public static void putPlatformId(String pfid) {
		Preferences.put(PREF_PLATFORM_ID, pfid);
	}

	public static String getPlatformId() {
		return prefs.getString(PREF_PLATFORM_ID, "");
	}

	public static void putUserInfo(String userInfo) {
		// PREF_USER_INFO is a compile-time constant, so it can be used here before its declaration
		// below.
		Preferences.put(PREF_USER_INFO, userInfo);

	}

	public static String getUserInfo() {
		return prefs.getString(PREF_USER_INFO, "");
	}

	public static final String PREF_USER_INFO = "user_info";

	/**
	 * These keys are private, so outside code reaches them only through the Facebook methods and
	 * clearFacebookToken.
	 */
	private static final String PREF_FACEBOOK_TOKEN = "facebook_accessToken";

	private static final String PREF_FACEBOOK_EXPIRATION = "facebook_expiration";


	public static void putFacebookToken(String token) {
		put(PREF_FACEBOOK_TOKEN, token);
	}

	public static String getFacebookToken() {
		return prefs.getString(PREF_FACEBOOK_TOKEN, "");
	}

	public static void putFacebookExpiration(String expiration) {
		Preferences.put(PREF_FACEBOOK_EXPIRATION, expiration);
	}

	public static String getFacebookExpiration() {
		return Preferences.prefs.getString(PREF_FACEBOOK_EXPIRATION, "");
	}

	private static final String PREF_ATTACH_CARD_BILLING_ID = "attach_card_billing_id";

	private static final String PREF_ATTACH_CARD_CARD_NUMBER = "attach_card_number";

	private static final String PREF_ATTACH_CARD_CARD_TYPE = "attach_card_type";

	public static void putBillingId(String billingId) {
		Preferences.put(PREF_ATTACH_CARD_BILLING_ID, billingId);
	}

	public static String getBillingId() {
		return Preferences.prefs.getString(PREF_ATTACH_CARD_BILLING_ID, "");
	}

	public static void putCardNumber(String cardNumber) {
		Preferences.put(PREF_ATTACH_CARD_CARD_NUMBER, cardNumber);
	}

	public static String getCardNumber() {
		return Preferences.prefs.getString(PREF_ATTACH_CARD_CARD_NUMBER, "");
	}

	/**
	 * The int boxes to Integer and takes put's putInt branch; getCardType reads it back with
	 * getInt and returns 0 when unset.
	 */
	public static void putCardType(int cardtype) {
		Preferences.put(PREF_ATTACH_CARD_CARD_TYPE, cardtype);
	}

	public static int getCardType() {
		return Preferences.prefs.getInt(PREF_ATTACH_CARD_CARD_TYPE, 0);
	}

	public static void clearFacebookToken() {
		// Both removals share one editor and one commit, so the token and its expiration disappear
		// together instead of in two separate writes.
		SharedPreferences.Editor editor = prefs.edit();
		System.out.println("prefs==" + prefs.toString());
		editor.remove(PREF_FACEBOOK_TOKEN);
		editor.remove(PREF_FACEBOOK_EXPIRATION);
		// Blocks until the write finishes; the boolean result is ignored.
		editor.commit();
	}

	public static final String PREF_FORMAT = "format";

	public static final String PREF_LOGIN_FROM = "login_from";

	public static final String PREF_SINA_TOKEN = "sina_token";

	public static final String PREF_SINA_EXPIRES_IN = "sina_expires_in";

	public static void putLoginFrom(String from) {
		Preferences.put(PREF_LOGIN_FROM, from);
	}

	public static String getLoginFrom() {
		return Preferences.prefs.getString(PREF_LOGIN_FROM, "");
	}

	public static void putSinaToken(String token) {
		Preferences.put(PREF_SINA_TOKEN, token);
	}

	public static String getSinaToken() {
		return Preferences.prefs.getString(PREF_SINA_TOKEN, "");
	}

	public static void putSinaExpiresIn(String expiresin) {
		Preferences.put(PREF_SINA_EXPIRES_IN, expiresin);
	}

	public static String getSinaExpiresIn() {
		return Preferences.prefs.getString(PREF_SINA_EXPIRES_IN, "");
	}

	public static final String PREF_JPUSH_JSON = "jpush";

	/**
	 * The raw JSON and the message are separate keys, so storing one leaves the other untouched.
	 */
	public static void putJPushJson(String json) {
		Preferences.put(PREF_JPUSH_JSON, json);
	}

	public static String getJPushJson() {
		return Preferences.prefs.getString(PREF_JPUSH_JSON, "");
	}

	public static final String PREF_JPUSH_MSG = "jpush_msg";

	public static void putJPushMsg(String json) {
		Preferences.put(PREF_JPUSH_MSG, json);
	}

	public static String getJPushMsg() {
		return Preferences.prefs.getString(PREF_JPUSH_MSG, "");
	}

	public static final String PREF_COMMIT_SUM = "commit_sum";

	public static void putCommitSum(int sum) {
		// Stored as an Integer; getCommitSum reads it with getInt and widens it to long, so a
		// stored 7 comes back as 7L.
		Preferences.put(PREF_COMMIT_SUM, sum);
	}

	public static long getCommitSum() {
		return Preferences.prefs.getInt(PREF_COMMIT_SUM, 0);
	}

	public static final String PREF_GPS_PUSH_ENABLE = "gps_push_enable";

	public static void putGpsPushEnable(boolean enable) {
		Preferences.put(PREF_GPS_PUSH_ENABLE, enable);
	}

	public static boolean getGpsPushEnable() {
		// The default is true, so the flag reads as enabled until putGpsPushEnable(false) has been
		// stored.
		return Preferences.prefs.getBoolean(PREF_GPS_PUSH_ENABLE, true);
	}

	public static final String PREF_HOME_BG_CACHE_TIMESTAMP = "home_bg_cache_stamp";

	public static void putHomeBgCacheTimeStamp(long timestamp) {
		Preferences.put(PREF_HOME_BG_CACHE_TIMESTAMP, timestamp);
	}

	public static long getHomeBgCacheTimeStamp() {
		// Returns 0 when no timestamp was ever stored.
		return Preferences.prefs.getLong(PREF_HOME_BG_CACHE_TIMESTAMP, 0);
	}

	public static final String PREF_UCUBE_ACCESS_TOKEN = "ucube_access_token";

	public static void putJimiAccessToken(String token) {
		// Writes the key "ucube_access_token", which getJimiAccessToken reads back.
		Preferences.put(PREF_UCUBE_ACCESS_TOKEN, token);
	}

	public static String getJimiAccessToken() {
		return Preferences.prefs.getString(PREF_UCUBE_ACCESS_TOKEN, "");
	}

	public static final String PREF_SERVER_USER_ID = "server_user_id";

	public static void putServerUserId(String serverUserId) {
		Preferences.put(PREF_SERVER_USER_ID, serverUserId);
	}

	public static String getServerUserId() {
		return Preferences.prefs.getString(PREF_SERVER_USER_ID,"");
	}

	public static final String PREF_NOTIFY_ID = "notify_id";

	public static void putNotifyId(int notifyId) {
		// Stored as an Integer; getNotifyId returns 0 until a value is written.
		Preferences.put(PREF_NOTIFY_ID, notifyId);
	}

	public static int getNotifyId() {
		return Preferences.prefs.getInt(PREF_NOTIFY_ID, 0);
	}

	public static final String PREF_IMAGE_PATH = "image_path";

	public static void putImgPath(String imgPath) {
		Preferences.put(PREF_IMAGE_PATH, imgPath);
	}

	public static String getImgPath() {
		return Preferences.prefs.getString(PREF_IMAGE_PATH,"");
	}


	/**
	 * 统一添加方法
	 */

	private static void put(String key, Object value) {

		// Each call opens its own editor and commits on its own, so a run of put calls is a run of
		// separate synchronous writes, not one atomic update.
		SharedPreferences.Editor editor = prefs.edit();

		// Compares exact runtime classes, so only boxed Boolean, String, Integer, Float and Long
		// values are written; any other type, such as Double, matches no branch and the commit
		// saves nothing. A null value throws NullPointerException at getClass before anything is
		// written.
		if (value.getClass() == Boolean.class) {
			editor.putBoolean(key, (Boolean) value);
		}

		// The checks are independent ifs rather than an else chain, but a value has only one
		// class, so at most one branch runs.
		if (value.getClass() == String.class) {
			editor.putString(key, (String) value);
		}

		if (value.getClass() == Integer.class) {
			editor.putInt(key, (Integer) value);
		}

		if (value.getClass() == Float.class) {
			editor.putFloat(key, ((Float) value).intValue());
		}

		if (value.getClass() == Long.class) {
			editor.putLong(key, (Long) value);
		}

		// commit writes on the calling thread and returns whether it succeeded; that result is
		// discarded, so a failed write goes unnoticed by callers.
		editor.commit();
	}

}
