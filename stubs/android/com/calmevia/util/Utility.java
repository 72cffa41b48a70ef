/*
 * Stand-in for the Sina Weibo SDK's HTTP helper (no Weibo here): openUrl answers, locally, the three
 * Weibo endpoints the app calls (oauth2/access_token, 2/users/show.json, 2/account/end_session.json)
 * for the account com.weibo.sdk.android.Weibo.setLocalAccount set.
 */
package com.calmevia.util;

import android.content.Context;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.WeiboParameters;

import org.json.JSONException;
import org.json.JSONObject;

public class Utility {

	private static Oauth2AccessTokenHeader mAuth;

	public static void setAuthorization(Oauth2AccessTokenHeader auth) {
		mAuth = auth;
	}

	public static String openUrl(Context context, String url, String method, WeiboParameters params,
			Oauth2AccessToken token) throws WeiboException {
		String uid = Weibo.getLocalUid();
		if (uid == null) {
			throw new WeiboException("no account signed in");
		}
		try {
			JSONObject json = new JSONObject();
			if (url.endsWith("/oauth2/access_token")) {
				if (!Weibo.getLocalCode().equals(params.getValue("code"))) {
					throw new WeiboException("invalid_grant");
				}
				json.put("access_token", Weibo.getLocalToken());
				json.put("expires_in", "86400");
				json.put("uid", uid);
				return json.toString();
			}
			if (token == null || !token.isSessionValid() || !Weibo.getLocalToken().equals(token.getToken())) {
				throw new WeiboException("invalid_access_token");
			}
			if (url.endsWith("/2/users/show.json")) {
				json.put("id", Long.parseLong(uid));
				json.put("idstr", uid);
				json.put("name", Weibo.getLocalName());
				json.put("profile_image_url", "http://tp1.sinaimg.cn/" + uid + "/50/0/1");
				return json.toString();
			}
			if (url.endsWith("/2/account/end_session.json")) {
				json.put("id", Long.parseLong(uid));
				return json.toString();
			}
		} catch (JSONException e) {
			throw new WeiboException(e.getMessage());
		}
		throw new WeiboException("not answered here: " + url);
	}
}
