/*
 * Turns the result of the Weibo SDK's OAuth dialog into a fetch of the user's profile. onComplete
 * tells the RequestListener that work has started, then starts a UserInfoRequestThread that runs
 * userInfoRequest. If the bundle carries an authorization code, userInfoRequest exchanges it by
 * POST for a token JSON and parses that into a new bundle. The token is then saved through
 * AccessTokenKeeper and read back to sign the users/show request. Errors reach
 * RequestListener.onError on the UI thread, while its onComplete receives the raw response body on
 * the worker thread.
 */
package com.calmevia.util;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.calmevia.constants.Constants;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.WeiboParameters;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class SinaAuthDialogListener implements WeiboAuthListener {

	private static final String TAG = "SinaAuthDialogListener";
	/**
	 * Serves as the Context for token storage, HTTP calls and toasts, and as the Activity whose
	 * runOnUiThread delivers errors to the listener.
	 */
	private Activity mContext;

	private RequestListener mRequestListener;

	public SinaAuthDialogListener(Activity ctx, RequestListener requestListener) {
		mContext = ctx;
		mRequestListener = requestListener;
	}

	@Override
	public void onComplete(Bundle values) {
		this.mRequestListener.onStart(mContext);

		// A non-null code means the dialog returned an authorization code rather than a token. The
		// key chosen here names the token parameter in the profile request: "token" on the code
		// path and "access_token" otherwise.
		String code = values.getString("code");
		if (code != null) {//bundle 无token，通过code的方式获取用户信息
			new UserInfoRequestThread(values, "token").start();
			Log.d(TAG," bundle has no token ,auth by code,then request userinfo");
		} else {//bundle 有token,直接获取用户信息
			Log.d(TAG," bundle has  token，directly request userinfo ");
			new UserInfoRequestThread(values, "access_token").start();
		}
	}

	/**
	 * Runs on the worker thread. A code exchange that fails or answers no JSON goes to the listener's
	 * onError, on the UI thread, and onComplete fires only when the saved token reads back as
	 * session-valid and the profile request succeeds.
	 */
	private void userInfoRequest(Bundle values, String tokenParameterKey) {
		String code = values.getString("code");
		// Only a non-empty code triggers the exchange; otherwise the incoming bundle is expected
		// to already hold access_token, expires_in and uid.
		if ((!"".equals(code)) && (code != null)) {
			String tokenJson = requestTokenJsonByCode(code);
			values = getTokenBundleByTokenJson(tokenJson);
		}
		// no token could be obtained
		if (values == null) {
			mContext.runOnUiThread(new Runnable() {
				public void run() {
					mRequestListener.onError(new WeiboException("no access token for the code"));
				}
			});
			return;
		}
		String token = values.getString("access_token");
		String expires_in = values.getString("expires_in");
		String uid = values.getString("uid");

		// save token
		AccessTokenKeeper.keepAccessToken(mContext, new Oauth2AccessToken(token, expires_in));
		// The token is saved before the profile request because requestUserMsg signs it with the
		// token read back from AccessTokenKeeper, not with this local value; if that token is not
		// session-valid, no listener callback fires.
		if (AccessTokenKeeper.readAccessToken(mContext).isSessionValid()) {
			String userInfoResponse = requestUserMsg(getUserParameter(token, tokenParameterKey, uid));
			if (userInfoResponse != null) {
				mRequestListener.onComplete(mContext, userInfoResponse);
			}
		}
	}

	/**
	 * 通过code获取token的Json 串
	 */
	private String requestTokenJsonByCode(String code) {
		Utility.setAuthorization(new Oauth2AccessTokenHeader());
		WeiboParameters bundle = new WeiboParameters();
		bundle.add("code", code);
		bundle.add("redirect_uri", "http://www.tagwave.example");
		bundle.add("client_id", Constants.SINA_APP_KEY);
		bundle.add("client_secret", Constants.SINA_APP_SECRET);
		bundle.add("grant_type", "authorization_code");

		// Stays "" when openUrl throws, and getTokenBundleByTokenJson turns "" into null, which
		// userInfoRequest reports through onError.
		String tokenJson = "";
		try {
			tokenJson = Utility.openUrl(mContext, "https://api.weibo.com/oauth2/access_token", "POST", bundle, null);
		} catch (WeiboException e) {
			e.printStackTrace();
		}
		return tokenJson;
	}

	/**
	 * 通过token获取用户信息. A failed request goes to the listener's onError, on the UI thread,
	 * and returns null.
	 */
	private String requestUserMsg(WeiboParameters bundle) {
		String response = "";
		try {
			response = Utility.openUrl(mContext, "https://api.weibo.com/2/users/show.json",
					"GET", bundle, AccessTokenKeeper.readAccessToken(mContext));
		} catch (final WeiboException e) {
			e.printStackTrace();
			// null makes userInfoRequest skip onComplete; the error has already been posted to the
			// UI thread.
			response = null;
			mContext.runOnUiThread(new Runnable() {
				public void run() {
					mRequestListener.onError(e);
				}
			});
		}
		return response;
	}

	/**
	 * Returns null for an empty string or a parse failure. Keys missing from the JSON come back as ""
	 * from optString.
	 */
	private Bundle getTokenBundleByTokenJson(String tokenJson) {
		Bundle values = new Bundle();
		JSONObject obj;
		if (!tokenJson.equals("") && tokenJson != null) {
			try {
				obj = new JSONObject(tokenJson);
				if (obj != null) {
					String token = obj.optString("access_token");
					String expires_in = obj.optString("expires_in");
					String uid = obj.optString("uid", "");

					values.putString("access_token", token);
					values.putString("expires_in", expires_in);
					values.putString("uid", uid);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			values = null;
		}
		return values;
	}

	/**
	 * 获取用户信息请求构造
	 */
	private WeiboParameters getUserParameter(String access_token, String tokenParameterKey, String uid) {
		WeiboParameters bundle = new WeiboParameters();
		// tokenParameterKey is "token" or "access_token", as chosen in onComplete; source carries
		// the app key.
		bundle.add(tokenParameterKey, access_token);
		bundle.add("uid", uid);
		bundle.add("source", Constants.SINA_APP_KEY);
		return bundle;
	}

	/**
	 * Carries the bundle and the token key so that userInfoRequest's network calls run off the
	 * thread that delivered onComplete.
	 */
	private class UserInfoRequestThread extends Thread {

		private Bundle values;
		private String tokenParameterKey;

		public UserInfoRequestThread(Bundle values, String tokenParameterKey) {
			this.values = values;
			this.tokenParameterKey = tokenParameterKey;
		}

		@Override
		public void run() {
			super.run();
			userInfoRequest(values, tokenParameterKey);
		}
	}

	/**
	 * onStart is called before the worker starts, onError on the UI thread through runOnUiThread,
	 * and onComplete on the worker thread.
	 */
	public interface RequestListener {
		public void onStart(Activity ctx);

		public void onComplete(Activity ctx, String response);

		public void onError(WeiboException e);

		public void onIOException(IOException e);
	}

	@Override
	public void onError(WeiboDialogError e) {
		// Only shows a toast; the RequestListener is not told.
		Toast.makeText(mContext, "Auth error : " + e.getMessage(), Toast.LENGTH_LONG).show();
	}

	@Override
	public void onCancel() {
	}

	@Override
	public void onWeiboException(WeiboException e) {
		Toast.makeText(mContext, "Auth exception : " + e.getMessage(), Toast.LENGTH_LONG).show();
	}
}
