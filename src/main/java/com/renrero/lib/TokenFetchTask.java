package com.renrero.lib;

import android.content.Context;
import android.os.AsyncTask;

import com.renrero.lib.support.DeviceInfo;
import com.renrero.lib.errors.LibException;
import com.renrero.lib.errors.LibStateException;

import java.io.IOException;

import org.json.JSONException;

/**
 * Requests an auth token off the main thread. On the main thread it stores the parsed token in the
 * static accessToken, which RenreRoClient also reads and refreshes.
 */
final class TokenFetchTask extends AsyncTask{
	
	/**
	 * This starts as "", not null, so RenreRoClient's null check does not trigger a refresh
	 * before the first fetch completes.
	 */
	static String accessToken = "";
    private RenreRoClient client;
    private String response;
    private String deviceId;

    public TokenFetchTask(Context context){
    	DeviceInfo deviceInfo = new DeviceInfo(context);
    	deviceId = deviceInfo.getDeviceId().toString();
    	client = new RenreRoClient(deviceId);
    }

    
	@Override
	protected final void onPreExecute() {
	}

	@Override
	protected final Object doInBackground(final Object... params) {
		return fetchToken();
	}
	

	@Override
	protected final void onPostExecute(final Object paramResult) {
		String result = (String) paramResult;
		// fetchToken returns null when any request step throws, so the previous token is kept.
		if (result != null) {
			try {
				this.accessToken = RenreRoUtil.parseAccessToken(result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
		}
	}
	
    private String fetchToken() {
        try {
        	this.response = client.requestAuthToken(RenreRoInterface.getAppKey(), deviceId);
        } catch (LibStateException e) {
            e.printStackTrace();
        } catch (LibException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return response;
	}
	
}
