/*
 * Stand-in for the Tencent Weibo SDK's OAuthV2 (no Tencent Weibo here): the authorisation the
 * authorise screen (AuthorizeActivity) fills in. It holds the one local account that screen signs
 * in; only a test or the run sets it, with setLocalAccount.
 */
package cn.pelvivio.weibo.tencent;

import java.io.Serializable;

public class OAuthV2 implements Serializable {

	private static final long serialVersionUID = 1L;

	private static String localOpenId;
	private static String localName;

	private String clientId;
	private String clientSecret;
	private String redirectUri;
	private String accessToken = "";
	private String expiresIn = "";
	private String openid = "";
	/** 0: authorised */
	private int status = 1;

	public OAuthV2(String clientId, String clientSecret, String redirectUri) {
		this.clientId = clientId;
		this.clientSecret = clientSecret;
		this.redirectUri = redirectUri;
	}

	/** The account the stand-in signs in (null: none). */
	public static void setLocalAccount(String openId, String name) {
		localOpenId = openId;
		localName = name;
	}

	static String getLocalOpenId() {
		return localOpenId;
	}

	static String getLocalName() {
		return localName;
	}

	/** Marks this authorisation granted for the local account. */
	void authorise() {
		accessToken = "token-" + localOpenId;
		expiresIn = "604800";
		openid = localOpenId;
		status = 0;
	}

	public int getStatus() {
		return status;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public String getExpiresIn() {
		return expiresIn;
	}

	public String getOpenid() {
		return openid;
	}
}
