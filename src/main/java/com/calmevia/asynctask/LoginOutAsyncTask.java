/*
 * Signs the user out. The background step only makes sure a GUID exists, and onPostExecute then
 * wipes stored login, card, token and Wi-Fi data, clears the in-memory User, and finally dismisses
 * the dialog and tells the listener. The static clear helpers can also be called on their own to
 * reset one group of preferences.
 */
package com.calmevia.asynctask;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;
import android.text.TextUtils;

import com.calmevia.app.App;
import com.calmevia.database.Preferences;
import com.calmevia.receiver.SignalReceiver;
import com.calmevia.util.AccessTokenKeeper;
import com.calmevia.util.QGUtils;

import newzealand.catcheme.DialogUtil.ProgressDialogUtil;
import newzealand.catchme.facebook.FacebookUtil;
import newzealand.catchme.twitter.TwitterUtil;

public class LoginOutAsyncTask extends AsyncTask<Void, Void, String> {

	private Activity context;
	private Dialog pd;
	private String msg;
	private LogoutFinishListener logoutFinishListener;
	private String guid;
	private String resultJson;

	public LoginOutAsyncTask(Activity context, String msg, LogoutFinishListener logoutFinishListener) {
		this.context = context;
		this.msg = msg;
		this.logoutFinishListener = logoutFinishListener;
		// Looper.prepare throws when the calling thread already has a Looper, and this catch lets
		// construction go on in that case.
		try {
			Looper.prepare();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPreExecute() {
		try {
			// Unlike the login task, the dialog is built and shown whatever msg holds, even when
			// it is null or empty.
			if (pd == null)	{
				pd = ProgressDialogUtil.createLoadingDialog(context, msg);
				pd.setCancelable(false);
			}
			if (!pd.isShowing()) {
				pd.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected String doInBackground(Void... params) {
		// Keeps the stored GUID, or makes a new one when none is stored. onPostExecute writes this
		// value back, so the device keeps a GUID after sign-out.
		guid = Preferences.getGUID();
		if (TextUtils.isEmpty(guid)) {
			guid = QGUtils.createGUID();
		}
		// onPostExecute ignores the returned value, and only the GUID left in the field is used
		// afterwards.
		return resultJson;
	}

	@Override
	protected void onPostExecute(String result) {
		// Steps run in order: clear data, dismiss the dialog, then notify the listener. A failed
		// social sign-out skips only itself; the dialog and the listener are reached in any case.
		try {
			Preferences.putIsFirstMain(true);  // reset isFirstMain flag to true
			Preferences.putJimiAccessToken("");
			clearWifiInfo();
			Preferences.putServerUserId("");
			LoginOutAsyncTask.clearLoginServerInfo();
			LoginOutAsyncTask.clearAttachCardInfo();
			LoginOutAsyncTask.clearUserLoginInfo();
			try {
				TwitterUtil.clearCredentials(context);
				FacebookUtil.facebookExit();
			} catch (Exception e) {
				e.printStackTrace();
			}
			App.getInstance().setmUser(null);
			Preferences.putUmengNickName("");
			Preferences.putUserName("");
			Preferences.putUserPassword("");
			// Writes back the GUID from doInBackground, so the reset keeps one while the other
			// identity fields are emptied.
			Preferences.putGUID(guid);
			Preferences.putUserType("");
			Preferences.putNickName("");
			Preferences.putUserMobile("");
			Preferences.putRealName("");
			Preferences.putUserSex("");
			Preferences.putOAuthToken("");
			// Zero resets the expiry along with the emptied OAuth token.
			Preferences.putExpireTime(0L);
			Preferences.putAuthProvider("");
			Preferences.putAuthAccessHeadUrl("");

			// Tokens in the separate "sp_sina" and "sp_tencent" preference files are emptied too,
			// with commit writing them synchronously before the listener runs.
			SharedPreferences sp_sina = context.getSharedPreferences("sp_sina", Context.MODE_PRIVATE);
			SharedPreferences.Editor mEditor_sina = sp_sina.edit();
			mEditor_sina.putString("oauth_token", "");
			mEditor_sina.putString("expiretime", "");
			mEditor_sina.commit();
			AccessTokenKeeper.clear(context);

			SharedPreferences sp_tencent = context.getSharedPreferences("sp_tencent", Context.MODE_PRIVATE);
			SharedPreferences.Editor mEditor_tencent = sp_tencent.edit();
			mEditor_tencent.putString("oauth_token", "");
			mEditor_tencent.putString("expiretime", "");
			mEditor_tencent.commit();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (pd != null && context != null) {
					pd.dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			logoutFinishListener.logoutFinish();
		}
	}

	public static void clearUserLoginInfo() {
		Preferences.putPlatform("");
		Preferences.putPlatformId("");
		Preferences.putUserInfo("");
	}

	public static void clearLoginServerInfo() {
		Preferences.putServerUserId("");
		Preferences.putJimiAccessToken("");
	}

	public static void clearAttachCardInfo() {
		// Card type resets to 0, while the text card fields become empty strings.
		Preferences.putCardType(0);
		Preferences.putCardNumber("");
		Preferences.putBillingId("");
		Preferences.putPurchasePassword("");
	}

	public void clearWifiInfo() {
		// These are static fields on SignalReceiver, so every user of that class in the process
		// sees the cleared name and secret.
		SignalReceiver.wifiName = "";
		SignalReceiver.wifiSecret = "";
	}

	public interface LogoutFinishListener {
		public void logoutFinish();
	}

	public interface CompleteListener {
		public void launch();
	}

}
