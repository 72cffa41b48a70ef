package com.renrero.lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * {@link android.content.BroadcastReceiver} class for handling connectivity
 * broadcasts.
 * 
 */
public final class ConnectionChangeReceiver extends BroadcastReceiver {
	/**
	 * Cached interactive indexes to upload
	 */
	private String[] cachedIds;

	@Override
	public final void onReceive(final Context context, final Intent intent) {
		// Acts only when RenreRoInterface allows receiving without a network. Then any active
		// connection triggers an upload of the cached indexes.
		if(RenreRoInterface.getReceiveSignalAtNoNetWork()){
			if (context == null)
				return;
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// Get the active network
			NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
			if (activeNetInfo != null) {
				RenreRoUtil.init(context);
				cachedIds = RenreRoUtil.getCachedIds();
				// The upload runs on its own thread because onReceive runs on the main thread and
				// must return quickly.
				if (cachedIds.length != 0)
					new Thread(new UploadTask(cachedIds)).start();
			}
		}
	}

}
