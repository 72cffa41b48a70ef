/*
 * A started service that connects the tag decoder to the network. On creation it fixes the device
 * id, hands RenreRoUtil the application context and starts a token fetch. Each start command
 * registers the service with TagDecoder as its listener. Each heard tag is then either resolved in
 * the background and broadcast, or stored when the device is offline and storing is allowed.
 */
package com.renrero.lib;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;

import com.renrero.lib.decoder.TagDecoder;
import com.renrero.lib.support.DeviceInfo;

/**
 * Listens for tags while started. A heard tag is resolved into an agent and broadcast; without a
 * network it is kept (if allowed) for UploadTask.
 */
public class RenreRoService extends Service implements TagDecoder.OnTagListener {
	/**
	 * Package-wide device id read by fetchAgent. It is set in onCreate, so a resolve attempted
	 * before the service exists sees null.
	 */
	static String uuid;

	@Override
	public void onCreate() {
		super.onCreate();
		uuid = new DeviceInfo(this).getDeviceId();
		// Must come before any tag arrives, because the network check and the tag cache both use
		// the context stored here.
		RenreRoUtil.init(this);
		new TokenFetchTask(this).execute();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		TagDecoder.listen(this);
		// START_STICKY asks the system to recreate the service after it is killed, so listening
		// resumes.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		TagDecoder.close();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not offered; clients only start and stop the service.
		return null;
	}

	@Override
	public void onTag(String tag) {
		if (RenreRoUtil.isNetworkConnected()) {
			new ResolveTask().execute(tag);
		} else if (RenreRoInterface.getReceiveSignalAtNoNetWork()) {
			// Tags heard offline while the switch is off are dropped.
			RenreRoUtil.cacheId(tag);
		}
	}

	/**
	 * Static, so a running task holds no reference to the service. The lookup runs off the main
	 * thread and the broadcast runs back on it.
	 */
	private static class ResolveTask extends AsyncTask<String, Void, RenreRoAgent> {

		@Override
		protected RenreRoAgent doInBackground(String... params) {
			return RenreRoUtil.fetchAgent(params[0]);
		}

		@Override
		protected void onPostExecute(RenreRoAgent agent) {
			if (agent != null) {
				RenreRoUtil.sendAgent(agent);
			}
		}
	}
}
