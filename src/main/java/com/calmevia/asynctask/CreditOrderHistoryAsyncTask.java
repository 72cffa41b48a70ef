/*
 * Fetches one page of credit order history in the background and passes the raw JSON reply to a
 * Handler. The client is built in the constructor with the device UUID. doInBackground stores the
 * reply in resultJson, and onPostExecute posts it under the key "resultJson".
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

public class CreditOrderHistoryAsyncTask extends AsyncTask<Void, Void, String> {

	private HttpApiCatchMiV http;
	private String resultJson;
	private Activity context;
	private int page;
	private CreditOrderHistoryFinishListener orderHistoryFinishListener;
	private Handler handler;

	public CreditOrderHistoryAsyncTask(Activity context, int page, CreditOrderHistoryFinishListener orderHistoryFinishListener,
			Handler handler) {
		this.handler = handler;
		this.context = context;
		this.page = page;
		this.orderHistoryFinishListener = orderHistoryFinishListener;
		this.http = new HttpApiCatchMiV(context, new DeviceUuidFactory(context)
				.getDeviceUuid().toString());
	}

	@Override
	protected void onPreExecute() {
		
	}

	@Override
	protected String doInBackground(Void... params) {
		try {
			// page is passed through unchanged. If the call throws, the exception is printed and
			// the task delivers null.
			resultJson = http.getCreditOrderHistory(page);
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
		// A fresh Message is built for each result, and the receiving handler reads the text from
		// the Bundle data, not from Message.obj.
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("resultJson", result);
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	public interface CreditOrderHistoryFinishListener {
		public void onCreditOrderHistoryFinish(String resultJson);
	}
}
