/*
 * Package-level helpers that all rely on one application context stored by init. They keep a set
 * of pending tag ids in the "renrero" SharedPreferences, check for a network, build an HTTPS-only
 * HttpClient, parse a token, and fetch and broadcast the agent for a tag. init must run before the
 * methods that touch the context; createHttpClient and parseAccessToken don't need it.
 */
package com.renrero.lib;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import com.renrero.lib.errors.LibException;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared helpers of the SDK: the kept offline tags, the HTTP client, resolving a tag and
 * broadcasting its agent.
 */
final class RenreRoUtil {
	/** Broadcast action of a resolved agent (extra "sounkink_agent"). */
	static final String ACTION_AGENT = "com.renrero.lib.RECEIVE_AGENT";
	/**
	 * Holds the application context, so keeping it in a static field does not retain any activity.
	 */
	private static Context context;

	public static void init(Context ctx) {
		context = ctx.getApplicationContext();
	}

	public static synchronized String[] getCachedIds() {
		// Returns an array snapshot of the set; when the key is absent the result is empty.
		return prefs().getStringSet("cached_ids", new HashSet<String>()).toArray(new String[0]);
	}

	static synchronized void cacheId(String id) {
		// The stored set is copied before it is changed, and the copy is what gets written back.
		// Because it is a set, adding a duplicate id changes nothing.
		Set<String> ids = new HashSet<String>(prefs().getStringSet("cached_ids", new HashSet<String>()));
		ids.add(id);
		// commit writes synchronously, so the id is stored before the method returns. Together
		// with synchronized, concurrent adds and removes can't lose each other's change.
		prefs().edit().putStringSet("cached_ids", ids).commit();
	}

	static synchronized void removeCachedId(String id) {
		Set<String> ids = new HashSet<String>(prefs().getStringSet("cached_ids", new HashSet<String>()));
		// Removing an id that isn't present just rewrites the same set.
		ids.remove(id);
		prefs().edit().putStringSet("cached_ids", ids).commit();
	}

	private static SharedPreferences prefs() {
		// Same preferences file as DeviceInfo, so the device id and the pending ids are stored
		// together.
		return context.getSharedPreferences("renrero", Context.MODE_PRIVATE);
	}

	/**
	 * A thread-safe client for the API's https URLs.
	 */
	public static HttpClient createHttpClient() {
		SchemeRegistry supportedSchemes = new SchemeRegistry();
		// Only https on port 443 is registered, so a URL with any other scheme has no registered
		// handler.
		supportedSchemes.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		HttpParams params = new BasicHttpParams();
		// The thread-safe connection manager lets a single client serve concurrent requests. The
		// same params object is used by both the manager and the client.
		return new DefaultHttpClient(new ThreadSafeClientConnManager(params, supportedSchemes), params);
	}

	public static String parseAccessToken(String json) throws JSONException {
		// Throws JSONException when the body isn't a JSON object or has no auth_token.
		return new JSONObject(json).getString("auth_token");
	}

	static boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Counts any active network, without asking whether it is fully connected.
		return cm.getActiveNetworkInfo() != null;
	}

	/**
	 * Resolves a tag through the API; null when it can't (unknown tag, no connection).
	 */
	static RenreRoAgent fetchAgent(String tag) {
		try {
			// Combines the device id from the service, the app key from the properties and the
			// token fetched at startup. A token that has not been fetched yet is passed as it
			// stands.
			String index = new RenreRoClient(RenreRoService.uuid).fetchInteractiveIndex(tag,
					RenreRoInterface.getAppKey(), TokenFetchTask.accessToken);
			// The agent carries the returned index and the tag, with zero in the other two fields.
			return new RenreRoAgent(index, 0, tag, 0);
		} catch (LibException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Every caught failure ends here, so callers only need to test for null.
		return null;
	}

	static void sendAgent(RenreRoAgent agent) {
		Intent intent = new Intent(ACTION_AGENT);
		// Only receivers in this app's package get the broadcast.
		intent.setPackage(context.getPackageName());
		intent.putExtra("sounkink_agent", agent);
		context.sendBroadcast(intent);
	}
}
