/*
 * Turns a Tencent user-info JSON reply into a UserInfoTencent built from its "data" object. A
 * missing openid, name or head becomes an empty string, and text that is not a JSON object throws
 * JSONException.
 */
package cn.pelvivio.weibo.tencent;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtilTencent {

	/**
	 * Parses the user info answer; null when it carries no user ("data" is null on an error).
	 */
	public static UserInfoTencent UserInfoTencent(String json) throws JSONException {
		// optJSONObject also gives null when "data" is absent or is not an object, so those
		// replies return null too.
		JSONObject data = new JSONObject(json).optJSONObject("data");
		if (data == null) {
			return null;
		}
		return new UserInfoTencent(data.optString("openid"), data.optString("name"), data.optString("head"));
	}
}
