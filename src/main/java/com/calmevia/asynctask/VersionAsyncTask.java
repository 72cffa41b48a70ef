/*
 * Fetches the backend's version reply in the background. Back on the UI thread it parses the reply
 * with JsonUtil.version and compares that number with the installed version name read as a double.
 * A higher server number opens the Update dialog with the flag from JsonUtil.version_flag;
 * otherwise a toast says there is no update, but only when isFromSet is true. Any exception while
 * parsing or comparing is printed and nothing is shown.
 */
package com.calmevia.asynctask;

import android.app.Activity;
import android.os.AsyncTask;

import com.calmevia.entity.Version;
import com.calmevia.error.ApiException;
import com.calmevia.error.ApiParseException;
import com.calmevia.http.HttpApiCatchMiV;
import com.calmevia.util.DeviceUuidFactory;
import com.calmevia.util.JsonUtil;
import com.calmevia.util.QGUtils;
import com.calmevia.util.ToastUtil;
import com.cyreTro.widget.Update;

import java.io.IOException;

import newzealand.calmevia.ui.R;

import org.json.JSONException;

/**
 * Asks the backend for the latest version and offers the update when it is newer than the
 * installed one; asked from settings, it also says when there is none.
 */
public class VersionAsyncTask extends AsyncTask<Void, Void, String> {

	private HttpApiCatchMiV http;
	private String resultJson;
	private Activity context;
	/**
	 * Controls only whether the no-update toast appears; a newer version is offered either way.
	 */
	private boolean isFromSet;

	public VersionAsyncTask(Activity context, boolean isFromSet) {
		this.context = context;
		this.isFromSet = isFromSet;
		this.http = new HttpApiCatchMiV(context, new DeviceUuidFactory(context)
				.getDeviceUuid().toString());
	}

	@Override
	protected String doInBackground(Void... params) {
		try {
			resultJson = http.getVersion();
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
		try {
			Version version = JsonUtil.version(result);
			// Names are compared as decimals, so "1.10" parses to 1.1 and counts as older than
			// "1.2". A name with two dots, such as "1.2.3", throws NumberFormatException, which is
			// caught below.
			double current = Double.parseDouble(QGUtils.getVerName(context));
			if (version.getVersion() > current) {
				new Update(context, version, JsonUtil.version_flag(result));
			} else if (isFromSet) {
				ToastUtil.showToast(context, context.getString(R.string.toast_no_update_version));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
