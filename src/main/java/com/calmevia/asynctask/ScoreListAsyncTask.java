/*
 * Calls HttpApiCatchMiV.getScoreList for the given page on a background thread and sends the reply
 * body to the Handler as the "resultJson" string in a Message's data Bundle. Failures are printed
 * and the string arrives null, so the handler must treat a null "resultJson" as a failed load.
 */
package com.calmevia.asynctask;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.calmevia.error.ApiException;
import com.calmevia.error.ApiParseException;
import com.calmevia.http.HttpApiCatchMiV;
import com.calmevia.util.DeviceUuidFactory;

import java.io.IOException;

import org.json.JSONException;

/**
 * Fetches one page of the user's credits per merchant and posts the raw JSON to the handler.
 */
public class ScoreListAsyncTask extends AsyncTask<Void, Void, String> {

	private HttpApiCatchMiV http;
	private String resultJson;
	private Activity context;
	private int page;
	private Handler handler;

	public ScoreListAsyncTask(Activity context, int page, Handler handler) {
		this.handler = handler;
		this.context = context;
		// Sent unchanged, as decimal text, in the "page" query pair of the credits request.
		this.page = page;
		this.http = new HttpApiCatchMiV(context, new DeviceUuidFactory(context)
				.getDeviceUuid().toString());
	}

	@Override
	protected String doInBackground(Void... params) {
		try {
			resultJson = http.getScoreList(page);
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
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("resultJson", result);
		msg.setData(bundle);
		handler.sendMessage(msg);
	}
}
