/*
 * Builds each backend request from Constants.SERVER_URL plus a path, sends it through one
 * HttpApiCatchMi and returns the reply body as a string. GET calls go through get, which puts the
 * token pair first and then the call's own query pairs; POST calls go through post, which adds the
 * token pair beside a JSON body. The token is read anew from Preferences.getJimiAccessToken for
 * every request. Only login posts without it, and it hands its reply to JsonUtil.Token. SERVER_URL
 * must end with "/", since paths are appended to it directly.
 */
package com.calmevia.http;

import android.content.Context;

import com.calmevia.constants.Constants;
import com.calmevia.database.Preferences;
import com.calmevia.error.ApiException;
import com.calmevia.error.ApiParseException;
import com.calmevia.util.JsonUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's backend calls. Each returns the reply body; the user is named by the token that
 * login stored with JsonUtil.Token.
 */
public class HttpApiCatchMiV {

	private final HttpApiCatchMi mHttpApi;

	public HttpApiCatchMiV(Context context, String deviceUuid) {
		// Each HttpApiCatchMiV gets a fresh client from createHttpClient, so every AsyncTask that
		// builds one uses its own client, apart from the shared one in HttpClientHelper.
		mHttpApi = new HttpApiCatchMi(HttpApiCatchMi.createHttpClient(), null);
	}

	/** Signs in; the reply's token and user id are kept by JsonUtil.Token. */
	public String login(String device, String platform, String uid, String username)
			throws ApiParseException, ApiException, IOException, JSONException {
		JSONObject json = new JSONObject();
		json.put("device", device);
		json.put("platform", platform);
		json.put("uid", uid);
		json.put("username", username);
		// Built directly rather than through post, so this request carries no token pair.
		HttpPost post = mHttpApi.createHttpPost(Constants.SERVER_URL + "users/login", json);
		String result = mHttpApi.doHttpRequest(post, null);
		// The reply goes to JsonUtil.Token before it is returned, so whatever Token stores is in
		// place when the caller continues.
		JsonUtil.Token(result);
		return result;
	}

	public String checkIn(String serviceCode)
			throws ApiParseException, ApiException, IOException, JSONException {
		JSONObject json = new JSONObject();
		json.put("service_code", serviceCode);
		// For example, serviceCode "A1" posts {"service_code":"A1"} to SERVER_URL + "checkins"
		// together with the token pair.
		return post("checkins", json);
	}

	/** The merchant's pending order, or an empty body when there is none. */
	public String getPending(String serviceCode)
			throws ApiParseException, ApiException, IOException, JSONException {
		// The query holds the token pair followed by service_code.
		return get("orders/pending", new BasicNameValuePair("service_code", serviceCode));
	}

	public String getPendingState(String id)
			throws ApiParseException, ApiException, IOException, JSONException {
		// id is appended to the path unescaped, so id 42 gives SERVER_URL + "orders/42".
		return get("orders/" + id);
	}

	/** status: PAID, CANCELED or FAILED; the reply's code is 1 when points don't cover it. */
	public String sendOrderState(String id, String status)
			throws ApiParseException, ApiException, IOException, JSONException {
		JSONObject json = new JSONObject();
		json.put("status", status);
		// For example, id 42 with PAID posts {"status":"PAID"} to orders/42/status.
		return post("orders/" + id + "/status", json);
	}

	public String getCashOrderHistory(int page)
			throws ApiParseException, ApiException, IOException, JSONException {
		// CASH_TYPE or SCORE_TYPE selects the kind of history on the same orders endpoint, and
		// page is sent as decimal text.
		return get("orders", new BasicNameValuePair("type", "CASH_TYPE"),
				new BasicNameValuePair("page", String.valueOf(page)));
	}

	public String getCreditOrderHistory(int page)
			throws ApiParseException, ApiException, IOException, JSONException {
		// Same endpoint as getCashOrderHistory, differing only in type SCORE_TYPE.
		return get("orders", new BasicNameValuePair("type", "SCORE_TYPE"),
				new BasicNameValuePair("page", String.valueOf(page)));
	}

	public String getMerchantCreditOrderHistory(String merchantId, int page)
			throws ApiParseException, ApiException, IOException, JSONException {
		// Per-merchant history; merchantId goes into the path unescaped, and only page is added
		// beside the token.
		return get("merchants/" + merchantId + "/orders",
				new BasicNameValuePair("page", String.valueOf(page)));
	}

	/** Wi-Fi check-in history */
	public String getMerchantHistory(int page)
			throws ApiParseException, ApiException, IOException, JSONException {
		return get("checkins", new BasicNameValuePair("page", String.valueOf(page)));
	}

	/** The user's points per merchant */
	public String getScoreList(int page)
			throws ApiParseException, ApiException, IOException, JSONException {
		return get("credits", new BasicNameValuePair("page", String.valueOf(page)));
	}

	public String getPromotions()
			throws ApiParseException, ApiException, IOException, JSONException {
		return get("promotions");
	}

	public String getVersion()
			throws ApiParseException, ApiException, IOException, JSONException {
		return get("version");
	}

	private String get(String path, NameValuePair... params)
			throws ApiParseException, ApiException, IOException {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		// The token pair is always added first, so it is present even when params is empty; a
		// varargs call with no arguments gives an empty array, not null.
		pairs.add(token());
		for (NameValuePair p : params) {
			pairs.add(p);
		}
		HttpGet get = mHttpApi.createHttpGet(Constants.SERVER_URL + path, pairs);
		return mHttpApi.doHttpRequest(get, null);
	}

	private String post(String path, JSONObject json)
			throws ApiParseException, ApiException, IOException {
		// The token goes as its own pair beside the JSON body, not inside it; createHttpPost
		// decides how the two are combined.
		HttpPost post = mHttpApi.createHttpPost(Constants.SERVER_URL + path, token(), json);
		return mHttpApi.doHttpRequest(post, null);
	}

	/** The stored token, so it also holds after a restart */
	private NameValuePair token() {
		// Read on every call, so a token saved after this object was made is used by its next
		// request; Constants.access_token is not consulted here.
		return new BasicNameValuePair("token", Preferences.getJimiAccessToken());
	}
}
