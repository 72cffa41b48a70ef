/*
 * Posts an order's new status through HttpApiCatchMiV.sendOrderState on a background thread, then
 * gives the reply body to the listener on the UI thread. Any API, network or JSON failure is
 * printed and the listener gets null, so it must check for null before parsing.
 */
package com.calmevia.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.calmevia.error.ApiException;
import com.calmevia.error.ApiParseException;
import com.calmevia.http.HttpApiCatchMiV;
import com.calmevia.util.DeviceUuidFactory;

import java.io.IOException;

import org.json.JSONException;

/**
 * Reports an order's new state (PAID, CANCELED or FAILED) off the UI thread and hands the raw
 * JSON to the listener, null on failure.
 */
public class SendOrderStateAsynTask extends AsyncTask<Void, Void, String> {

	private HttpApiCatchMiV http;
	private String resultJson;
	private String id;
	/**
	 * Sent unchanged as the "status" value of the JSON body posted to orders/{id}/status.
	 */
	private String status;
	private SendPaidFinishListener listener;

	public SendOrderStateAsynTask(Context context, String id, String status,
			SendPaidFinishListener listener) {
		this.http = new HttpApiCatchMiV(context, new DeviceUuidFactory(context).getDeviceUuid().toString());
		this.id = id;
		this.status = status;
		this.listener = listener;
	}

	@Override
	protected String doInBackground(Void... params) {
		try {
			resultJson = http.sendOrderState(id, status);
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
		// Called even after a failure, with null; a null listener would throw here.
		listener.onSendPaidFinished(result);
	}

	public interface SendPaidFinishListener {
		public void onSendPaidFinished(String result);
	}
}
