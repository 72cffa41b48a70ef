/*
 * Turns a users/show JSON reply into a UserInfoSina. A missing or non-numeric "id" throws
 * JSONException, while a missing name or image URL becomes an empty string.
 */
package cn.pelvivio.weibo;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtilSina {

	/**
	 * Parses the users/show answer.
	 */
	public static UserInfoSina UserInfoSina(String json) throws JSONException {
		JSONObject obj = new JSONObject(json);
		return new UserInfoSina(obj.getLong("id"), obj.optString("name"), obj.optString("profile_image_url"));
	}
}
