/*
 * Stand-in for the Sina Weibo SDK's Weibo (no Weibo here). It holds the one local account that
 * SsoHandler signs in and com.calmevia.util.Utility answers for; only a test or the run sets it,
 * with setLocalAccount.
 */
package com.weibo.sdk.android;

public class Weibo {

	private static Weibo mInstance;
	private static String localUid;
	private static String localName;

	private String appKey;
	private String redirectUrl;
	private String scope;

	private Weibo(String appKey, String redirectUrl, String scope) {
		this.appKey = appKey;
		this.redirectUrl = redirectUrl;
		this.scope = scope;
	}

	public static synchronized Weibo getInstance(String appKey, String redirectUrl, String scope) {
		if (mInstance == null) {
			mInstance = new Weibo(appKey, redirectUrl, scope);
		}
		return mInstance;
	}

	/** The account the stand-in signs in (uid: digits; null: none). */
	public static void setLocalAccount(String uid, String name) {
		localUid = uid;
		localName = name;
	}

	public static String getLocalUid() {
		return localUid;
	}

	public static String getLocalName() {
		return localName;
	}

	/** The authorization code the local sign-in hands out. */
	public static String getLocalCode() {
		return "code-" + localUid;
	}

	/** The access token the code is exchanged for. */
	public static String getLocalToken() {
		return "token-" + localUid;
	}
}
