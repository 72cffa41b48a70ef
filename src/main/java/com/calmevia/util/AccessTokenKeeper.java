/*
 * Stores the Sina Weibo token string and expiry time in the private "sina_access_token"
 * preferences and reads them back, while clear removes both. Before anything is kept,
 * readAccessToken returns a token holding an empty string and expiry 0, and readToken returns an
 * empty string, so callers get empty values rather than null.
 */
package com.calmevia.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.weibo.sdk.android.Oauth2AccessToken;

/**
 * Keeps the Sina Weibo access token.
 */
public class AccessTokenKeeper {

	private static final String PREFERENCES_NAME = "sina_access_token";

	public static void keepAccessToken(Context context, Oauth2AccessToken token) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
		editor.putString("token", token.getToken());
		editor.putLong("expiresTime", token.getExpiresTime());
		editor.commit();
	}

	public static void clear(Context context) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
		editor.clear();
		editor.commit();
	}

	public static Oauth2AccessToken readAccessToken(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		Oauth2AccessToken token = new Oauth2AccessToken();
		token.setToken(pref.getString("token", ""));
		// Read back as a long with default 0, matching the putLong that keepAccessToken writes.
		token.setExpiresTime(pref.getLong("expiresTime", 0));
		return token;
	}

	public static String readToken(Context context) {
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getString("token", "");
	}
}
