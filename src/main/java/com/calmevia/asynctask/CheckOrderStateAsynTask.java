/*
 * Looks up the state of a pending order and returns it as an Order. When no order id is supplied,
 * it first asks for the pending record of the service code and takes the id from that reply.
 * Either way it then fetches and parses the state for that id.
 */
package com.calmevia.asynctask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.calmevia.entity.Order;
import com.calmevia.error.ApiException;
import com.calmevia.error.ApiParseException;
import com.calmevia.http.HttpApiCatchMiV;
import com.calmevia.util.DeviceUuidFactory;
import com.calmevia.util.JsonUtil;

import java.io.IOException;

import org.json.JSONException;

public class CheckOrderStateAsynTask extends
		AsyncTask<Void, Void, Order> {

	private String resultJson;
	private Context context;
	private ProgressDialog pd;

	private CheckOrderFinishListener listener;
	private HttpApiCatchMiV http;
	private String service_code = "";
	private String id;
	private String msg;
	private Order order;

	public CheckOrderStateAsynTask(Context context, String msg, String service_code,
			String id, CheckOrderFinishListener listener) {
		this.http = new HttpApiCatchMiV(context, new DeviceUuidFactory(context).getDeviceUuid().toString());
		this.context = context;
		this.service_code = service_code;
		this.id = id;
		this.listener = listener;
		this.msg = msg;
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected Order doInBackground(Void... params) {
		try {
			// For example, id "" calls getPending(service_code) and then getPendingState with the
			// extracted id, while a given id goes straight to getPendingState.
			if (id == null || "".equals(id)) {
				resultJson = http.getPending(service_code);
				if (resultJson != null && !resultJson.equals("")) {
					id = JsonUtil.getId(resultJson);
				} else {
					// order is still null here, so an empty first reply ends the task with null.
					return order;
				}
			}
			resultJson = http.getPendingState(id);
			if (resultJson != null && !resultJson.equals("")) {
				order = JsonUtil.getOrder(resultJson);
			} else {
				return order;
			}
		} catch (ApiParseException e) {
			e.printStackTrace();
		} catch (ApiException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
		}
		return order;
	}

	@Override
	protected void onPostExecute(Order result) {
		// result is null after an empty reply or any caught exception, and the listener is called
		// in every case.
		listener.onCheckOrderFinished(result);
	}

	public interface CheckOrderFinishListener {
		public void onCheckOrderFinished(Order order);
	}

}
