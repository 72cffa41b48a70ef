/*
 * Stand-in for the Tencent Weibo SDK's UserAPI (no Tencent Weibo here): info answers, locally, the
 * local account an authorised OAuthV2 carries, in the user info API's JSON.
 */
package cn.pelvivio.weibo.tencent;

import org.json.JSONObject;

public class UserAPI {

	public UserAPI(String oauthVersion) {
	}

	public String info(OAuthV2 oAuth, String format) throws Exception {
		JSONObject json = new JSONObject();
		if (oAuth.getStatus() != 0 || !oAuth.getOpenid().equals(OAuthV2.getLocalOpenId())) {
			json.put("data", JSONObject.NULL);
			json.put("errcode", 36);
			json.put("msg", "invalid access token");
			json.put("ret", 3);
			return json.toString();
		}
		JSONObject data = new JSONObject();
		data.put("openid", oAuth.getOpenid());
		data.put("name", OAuthV2.getLocalName());
		data.put("nick", OAuthV2.getLocalName());
		data.put("head", "http://app.qlogo.cn/mbloghead/" + oAuth.getOpenid());
		json.put("data", data);
		json.put("errcode", 0);
		json.put("msg", "ok");
		json.put("ret", 0);
		return json.toString();
	}

	public void shutdownConnection() {
	}
}
