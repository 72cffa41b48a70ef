/*
 * Replacement for the signal SDK's API (not part of the app), on the stub server's HTTPS side:
 * POST /v2/auth_tokens hands out tokens for the app key of stubs/data/signal-tags.json, and
 * GET /v2/interactive_index resolves a tag listed there into its index JSON (unknown tag: 404,
 * unknown token: 401). Tests can refuse tokens (401, a revoked app key) and break index bodies.
 */
package stubserver;

import java.io.IOException;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SignalApiHandler {

	private static final Set<String> tokens = ConcurrentHashMap.newKeySet();
	public static volatile boolean keyRevoked;
	public static volatile boolean brokenIndex;

	public static void register(StubServer s) throws IOException, JSONException {
		JSONObject data = new JSONObject(StubServer.readAll(StubServer.data("signal-tags.json")));
		String appKey = data.getString("app_key");
		JSONObject tags = data.getJSONObject("tags");

		s.https.createContext("/v2/auth_tokens", ex -> {
			try {
				JSONObject body = new JSONObject(StubServer.readAll(ex.getRequestBody()));
				if (!"POST".equals(ex.getRequestMethod()) || !appKey.equals(body.optString("app_key"))) {
					StubServer.send(ex, 400, "{\"error\":\"invalid app_key\"}");
					return;
				}
				if (keyRevoked) {
					StubServer.send(ex, 401, "{\"error\":\"app_key revoked\"}");
					return;
				}
				String token = UUID.randomUUID().toString();
				tokens.add(token);
				StubServer.send(ex, 201, new JSONObject().put("auth_token", token).toString());
			} catch (JSONException e) {
				StubServer.send(ex, 400, "{\"error\":\"bad request\"}");
			}
		});

		s.https.createContext("/v2/interactive_index", ex -> {
			Map<String, String> p = StubServer.params(ex);
			String code = p.get("apply_code");
			if (!appKey.equals(p.get("app_key"))) {
				StubServer.send(ex, 400, "{\"error\":\"invalid app_key\"}");
			} else if (!tokens.contains(p.get("auth_token"))) {
				StubServer.send(ex, 401, "{\"error\":\"invalid auth_token\"}");
			} else if (code == null || !tags.has(code)) {
				StubServer.send(ex, 404, "{\"error\":\"unknown tag\"}");
			} else if (brokenIndex) {
				// a gzip body cut off after its first two bytes
				StubServer.send(ex, 200, "application/json", new byte[] {0x1f, (byte) 0x8b});
			} else {
				StubServer.send(ex, 200, tags.optJSONObject(code).toString());
			}
		});
	}
}
