/*
 * Performs a check-in for a service code off the main thread, then reports it in two ways: a
 * broadcast with action "broad_merchant_check_in_finish" on success, and a direct call to the
 * CheckInFinishListener on every run.
 */
package com.calmevia.asynctask;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.calmevia.error.ApiException;
import com.calmevia.error.ApiParseException;
import com.calmevia.http.HttpApiCatchMiV;
import com.calmevia.util.DeviceUuidFactory;

import java.io.IOException;

import org.json.JSONException;

public class CheckInAsyncTask extends AsyncTask<Void, Void, String> {

	private HttpApiCatchMiV http;
	private String resultJson;
	private Context context;
	private ProgressDialog pd;
	private String msg;
	private String service_code;
	private CheckInFinishListener checkInFinishListener;

	public CheckInAsyncTask(Context context, String msg, String service_code,
			CheckInFinishListener checkInFinishListener) {
		this.context = context;
		this.msg = msg;
		this.service_code = service_code;
		this.checkInFinishListener = checkInFinishListener;
		this.http = new HttpApiCatchMiV(context, new DeviceUuidFactory(context)
				.getDeviceUuid().toString());
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected String doInBackground(Void... params) {
		try {
			// Any caught exception leaves resultJson null, and the stack trace is the only record
			// of the failure.
			resultJson = http.checkIn(service_code);
		} catch (ApiParseException e) {
			e.printStackTrace();
		} catch (ApiException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return resultJson;
	}

	@Override
	protected void onPostExecute(String result) {
		// A null result counts as failure and sends no broadcast. A null context also suppresses
		// it.
		if (result != null && context != null) {
			Intent mIntent = new Intent();
			mIntent.setAction("broad_merchant_check_in_finish");
			context.sendBroadcast(mIntent);
		}
		// This is reached on success and failure alike, so the listener must accept null and must
		// not itself be null.
		checkInFinishListener.onCheckInFinish(result);
	}

	public interface CheckInFinishListener {
		public void onCheckInFinish(String result);
	}

}
