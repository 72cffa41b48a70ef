/*
 * Logs in with a device id, platform, platform uid and user name off the main thread, then records
 * those values locally. onPreExecute may show a blocking loading dialog and doInBackground calls
 * the login endpoint. onPostExecute saves the details on success, notifies the listener and
 * finally closes the dialog. saveUserLoginInfo is static, so other code can store the same details
 * without running the task.
 */
package com.calmevia.asynctask;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.calmevia.database.Preferences;
import com.calmevia.error.ApiException;
import com.calmevia.error.ApiParseException;
import com.calmevia.error.CustomExceptionHandler;
import com.calmevia.error.HttpError;
import com.calmevia.http.HttpApiCatchMiV;
import com.calmevia.util.DeviceUuidFactory;

import java.io.IOException;

import newzealand.catcheme.DialogUtil.ProgressDialogUtil;

import org.json.JSONException;

public class LoginAsynTask extends AsyncTask<Void, Void, String> {

	private HttpApiCatchMiV http;
	private String resultJson;
	private Activity context;
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	private Dialog pd;
	private String msg;
	private LoginFinishedListener listener;
	private String device, platform, uid, username;

	public LoginAsynTask(Activity context, String msg, String device, String platform, String uid, String username,
			LoginFinishedListener listener) {
		this.http = new HttpApiCatchMiV(context, new DeviceUuidFactory(context).getDeviceUuid().toString());
		this.context = context;
		this.sp = context.getSharedPreferences("ucube", Context.MODE_PRIVATE);
		this.editor = sp.edit();
		this.msg = msg;
		this.platform = platform;
		this.uid = uid;
		this.device = device;
		this.username = username;
		this.listener = listener;
	}

	@Override
	protected void onPreExecute() {
		try {
			// No dialog is made for a null or empty msg, which leaves pd null, and the dismiss
			// step below checks for that.
			if (msg != null && !"".equals(msg)) {
				pd = ProgressDialogUtil.createLoadingDialog(context, msg);
				pd.show();
				pd.setCancelable(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected String doInBackground(Void... params) {
		try {
			// The three API and network failures go to HttpError.StringReason together with the
			// context, while a JSONException is only printed. All four leave resultJson null.
			resultJson = http.login(device, platform, uid, username);
		} catch (ApiParseException e) {
			HttpError.StringReason(context, e);
		} catch (ApiException e) {
			HttpError.StringReason(context, e);
		} catch (IOException e) {
			HttpError.StringReason(context, e);
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
		}
		return resultJson;
	}

	@Override
	protected void onPostExecute(String result) {
		try {
			// Only a non-null reply stores the credentials, but the listener is told in both
			// cases, with null meaning failure.
			if (result != null) {
				saveUserLoginInfo(device, platform, uid, username);
			}
			listener.onLoginFinished(result);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// This is in finally, so the dialog closes even when saving or the listener throws.
			if (pd != null && context != null) {
				pd.dismiss();
			}
		}
	}

	public static void saveUserLoginInfo(String device, String platform, String uid, String username) {
		// Overwrites the UUID that App.onCreate stored at startup with the device value used for
		// this login.
		Preferences.putUUID(device);
		Preferences.putPlatform(platform);
		Preferences.putPlatformId(uid);
		Preferences.putUserName(username);
		
        // The same line goes to two log files. A write failure is printed and does not undo the
        // preferences already set above.
        try {
        	CustomExceptionHandler.saveToSD(CustomExceptionHandler.getDate() + ":login user result :" + "username:" + username 
        		 		+ ",device:" + device + ",platform:" + platform + ",uid:" + uid + "\n" , "UCubeLog.txt");            
            CustomExceptionHandler.saveToSD(CustomExceptionHandler.getDate() + ":login user result :" + "username:" + username 
			 		+ ",device:" + device + ",platform:" + platform + ",uid:" + uid + "\n" , "UCubeDataLog.txt");            
        } catch(Exception e) {
        	e.printStackTrace();
        }
	}

	public interface LoginFinishedListener {
		public void onLoginFinished(String resultJson);
	}

	public interface CompleteListener {
		public void launch();
	}

}
