/*
 * Replacement for the app's backend (what HttpApiCatchMiV calls), with its state in memory,
 * seeded from stubs/data/backend.json. A user is found or created by platform and uid at sign-in
 * and named by the "token" query parameter on later calls. Files under /files/ come from
 * stubs/data (names starting with "backend-").
 */
package stubserver;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;

public class BackendHandler {

	/** Rows per page; a test may lower it, and reset() puts it back. */
	public static int PAGE_SIZE = 10;

	private static BackendHandler current;

	private JSONObject seed;
	private Map<String, JSONObject> merchants;
	private Map<String, Order> orders;
	private List<User> users;

	private static class Order {
		String id, merchantId, total, type, status, userId;
		int scores;
		long created;
	}

	private static class User {
		String id, platform, uid, username, token;
		Map<String, Integer> points = new LinkedHashMap<>();
		Map<String, String> lastOrder = new LinkedHashMap<>();
		List<String[]> checkIns = new ArrayList<>();
	}

	public static void register(StubServer s) {
		current = new BackendHandler();
		current.load();
		s.http.createContext("/users/login", current::handle);
		s.http.createContext("/checkins", current::handle);
		s.http.createContext("/orders", current::handle);
		s.http.createContext("/merchants/", current::handle);
		s.http.createContext("/credits", current::handle);
		s.http.createContext("/promotions", current::handle);
		s.http.createContext("/version", current::handle);
		s.http.createContext("/files/", current::handle);
	}

	/** Puts the state back to the seed data (every test starts from it). */
	public static void reset() {
		PAGE_SIZE = 10;
		if (current != null) {
			current.load();
		}
	}

	private synchronized void load() {
		try {
			seed = new JSONObject(StubServer.readAll(StubServer.data("backend.json")));
			merchants = new LinkedHashMap<>();
			JSONArray ms = seed.getJSONArray("merchants");
			for (int i = 0; i < ms.length(); i++) {
				merchants.put(ms.getJSONObject(i).getString("id"), ms.getJSONObject(i));
			}
			orders = new LinkedHashMap<>();
			JSONArray os = seed.getJSONArray("orders");
			long now = System.currentTimeMillis() / 1000;
			for (int i = 0; i < os.length(); i++) {
				JSONObject o = os.getJSONObject(i);
				Order order = new Order();
				order.id = o.getString("id");
				order.merchantId = o.getString("merchant");
				order.total = o.getString("total");
				order.scores = o.getInt("scores");
				order.type = o.getString("order_type");
				order.status = o.getString("status");
				order.created = o.optLong("created_at", now);
				orders.put(order.id, order);
			}
			// Users are not in the seed, so every load, and so every reset, drops all sign-ins,
			// and orders go back to their seeded status with no owner.
			users = new ArrayList<>();
		} catch (IOException | JSONException e) {
			throw new IllegalStateException("bad stubs/data/backend.json", e);
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String body = StubServer.readAll(ex.getRequestBody());
			Map<String, String> query = StubServer.params(ex);
			String path = ex.getRequestURI().getPath();
			String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
			if (path.startsWith("/files/")) {
				file(ex, path.substring("/files/".length()));
				return;
			}
			String reply;
			synchronized (this) {
				reply = route(ex.getRequestMethod(), path, query, body.isEmpty() ? new JSONObject() : new JSONObject(body), base);
			}
			if (reply == null) {
				StubServer.send(ex, 401, "{\"error\":\"unknown token\"}");
			} else if (reply.startsWith("404")) {
				StubServer.send(ex, 404, "{\"error\":\"not found\"}");
			} else if (reply.startsWith("400")) {
				StubServer.send(ex, 400, "{\"error\":\"" + reply.substring(4) + "\"}");
			} else {
				StubServer.send(ex, 200, reply);
			}
		} catch (JSONException e) {
			StubServer.send(ex, 400, "{\"error\":\"bad request\"}");
		} catch (RuntimeException e) {
			e.printStackTrace();
			StubServer.send(ex, 500, "{\"error\":\"server error\"}");
		}
	}

	/** The reply body; null: no such user; "404", "400 why": those statuses. */
	private String route(String method, String path, Map<String, String> q, JSONObject body, String base)
			throws JSONException {
		String[] p = path.substring(1).split("/");
		if (path.equals("/users/login") && method.equals("POST")) {
			return login(body);
		}
		if (path.equals("/promotions")) {
			JSONArray list = new JSONArray();
			JSONArray ps = seed.getJSONArray("promotions");
			for (int i = 0; i < ps.length(); i++) {
				JSONObject s = ps.getJSONObject(i);
				list.put(new JSONObject().put("title", s.getString("title"))
						.put("image_url", url(base, s.getString("image_url")))
						.put("description_url", url(base, s.getString("description_url"))));
			}
			return list.toString();
		}
		if (path.equals("/version")) {
			JSONObject v = seed.getJSONObject("version");
			return new JSONObject().put("number", v.getDouble("number")).put("msg", v.getString("msg"))
					.put("url", url(base, "files/" + v.getString("file")))
					.put("data", new JSONObject().put("force_update", v.getBoolean("force_update"))).toString();
		}
		User user = null;
		for (User u : users) {
			if (u.token.equals(q.get("token"))) {
				user = u;
			}
		}
		if (user == null) {
			return null;
		}
		int page = q.containsKey("page") ? Integer.parseInt(q.get("page")) : 1;
		if (path.equals("/checkins") && method.equals("POST")) {
			JSONObject m = merchantByCode(body.optString("service_code"));
			if (m == null) {
				return "404";
			}
			user.checkIns.add(0, new String[] { m.getString("id"), String.valueOf(System.currentTimeMillis() / 1000) });
			return new JSONObject().put("result", true).put("merchant", m.getString("name")).toString();
		}
		if (path.equals("/checkins")) {
			List<JSONObject> rows = new ArrayList<>();
			for (String[] c : user.checkIns) {
				JSONObject m = merchants.get(c[0]);
				rows.add(new JSONObject().put("merchant", m.getString("name")).put("logo_url", url(base, m.getString("logo_url")))
						.put("address", m.getString("address")).put("created_at", c[1]));
			}
			return page(rows, page);
		}
		if (path.equals("/credits")) {
			List<JSONObject> rows = new ArrayList<>();
			for (Map.Entry<String, Integer> e : user.points.entrySet()) {
				JSONObject m = merchants.get(e.getKey());
				rows.add(new JSONObject().put("id", e.getKey()).put("order_id", user.lastOrder.get(e.getKey()))
						.put("number", String.valueOf(e.getValue())).put("merchant_name", m.getString("name"))
						.put("merchant_logo_url", url(base, m.getString("logo_url")))
						.put("merchant_badge_url", url(base, m.getString("badge_url")))
						.put("merchant_address", m.getString("address")));
			}
			return page(rows, page);
		}
		if (path.equals("/orders/pending")) {
			JSONObject m = merchantByCode(q.get("service_code"));
			for (Order o : orders.values()) {
				if (m != null && o.merchantId.equals(m.getString("id")) && o.status.equals("PENDING")) {
					return new JSONObject().put("id", o.id).put("merchant", m.getString("name")).put("total", o.total).toString();
				}
			}
			return "";
		}
		if (path.equals("/orders")) {
			return history(user, q.get("type"), null, page, base);
		}
		if (p.length == 3 && p[0].equals("merchants") && p[2].equals("orders")) {
			return history(user, null, p[1], page, base);
		}
		Order o = p.length >= 2 && p[0].equals("orders") ? orders.get(p[1]) : null;
		if (o == null || (o.userId != null && !o.userId.equals(user.id))) {
			return "404";
		}
		if (p.length == 2) {
			JSONObject m = merchants.get(o.merchantId);
			JSONObject bank = m.getJSONObject("bank");
			return new JSONObject().put("id", o.id).put("merchant", m.getString("name"))
					.put("merchant_logo_url", url(base, m.getString("logo_url")))
					.put("merchant_badge_url", url(base, m.getString("badge_url")))
					.put("status", o.status).put("total", o.total).put("scores", String.valueOf(o.scores))
					.put("order_type", o.type).put("created_at", String.valueOf(o.created))
					.put("bank", new JSONObject().put("name", bank.getString("name"))
							.put("username", bank.getString("username")).put("password", bank.getString("password"))
							.put("logo_url", url(base, bank.getString("logo_url"))))
					.toString();
		}
		if (p.length == 3 && p[2].equals("status") && method.equals("POST")) {
			return state(user, o, body.optString("status"));
		}
		return "404";
	}

	private String login(JSONObject body) throws JSONException {
		String platform = body.optString("platform"), uid = body.optString("uid");
		if (platform.isEmpty() || uid.isEmpty()) {
			return "400 platform and uid needed";
		}
		User user = null;
		for (User u : users) {
			if (u.platform.equals(platform) && u.uid.equals(uid)) {
				user = u;
			}
		}
		if (user == null) {
			user = new User();
			user.id = String.valueOf(users.size() + 1);
			user.platform = platform;
			user.uid = uid;
			users.add(user);
		}
		user.username = body.optString("username");
		// A new random token on each sign-in; route matches only the stored one, so the user's
		// previous token then gets 401.
		user.token = UUID.randomUUID().toString();
		return new JSONObject().put("token", user.token).put("id", user.id).toString();
	}

	/** PENDING moves to PAID or CANCELED; a FAILED report leaves it PENDING, to be paid again; repeating the current state is accepted. */
	private String state(User user, Order o, String status) throws JSONException {
		if (!status.equals("PAID") && !status.equals("CANCELED") && !status.equals("FAILED")) {
			return "400 unknown status";
		}
		if (!o.status.equals("PENDING")) {
			return o.status.equals(status) ? "{\"code\":0}" : "400 order is " + o.status;
		}
		if (status.equals("PAID")) {
			int points = user.points.containsKey(o.merchantId) ? user.points.get(o.merchantId) : 0;
			if (o.type.equals("SCORE_TYPE")) {
				// Code 1 means too few points at this merchant; the order stays PENDING and
				// unowned, because this returns before userId is set.
				if (points < o.scores) {
					return "{\"code\":1}";
				}
				points -= o.scores;
			} else {
				points += o.scores;
			}
			user.points.put(o.merchantId, points);
			user.lastOrder.put(o.merchantId, o.id);
		}
		if (!status.equals("FAILED")) {
			o.status = status;
		}
		o.userId = user.id;
		return "{\"code\":0}";
	}

	/** The user's paid orders, newest first: of one type, or all at one merchant. */
	private String history(User user, String type, String merchantId, int page, String base) throws JSONException {
		List<JSONObject> rows = new ArrayList<>();
		for (Order o : orders.values()) {
			if (user.id.equals(o.userId) && o.status.equals("PAID") && (type == null || o.type.equals(type))
					&& (merchantId == null || o.merchantId.equals(merchantId))) {
				JSONObject m = merchants.get(o.merchantId);
				rows.add(0, new JSONObject().put("id", o.id)
						.put("merchant", new JSONObject().put("logo_url", url(base, m.getString("logo_url")))
								.put("name", m.getString("name")).put("address", m.getString("address")))
						.put("total", o.total).put("status", o.status).put("created_at", String.valueOf(o.created))
						.put("scores", String.valueOf(o.scores)));
			}
		}
		return page(rows, page);
	}

	private static String page(List<JSONObject> rows, int page) throws JSONException {
		JSONArray data = new JSONArray();
		// With PAGE_SIZE 10, page 2 gives rows 10 to 19, and page 0 or less gives empty data
		// because i starts below 0; total_pages rounds up, so 21 rows give 3 and none give 0.
		for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < rows.size() && i < page * PAGE_SIZE; i++) {
			data.put(rows.get(i));
		}
		return new JSONObject().put("data", data).put("total_pages", (rows.size() + PAGE_SIZE - 1) / PAGE_SIZE).toString();
	}

	private JSONObject merchantByCode(String code) throws JSONException {
		for (JSONObject m : merchants.values()) {
			if (m.getString("service_code").equals(code)) {
				return m;
			}
		}
		return null;
	}

	private static String url(String base, String path) {
		return path.startsWith("http") ? path : base + path;
	}

	private static void file(HttpExchange ex, String name) throws IOException {
		if (!name.startsWith("backend-") || name.contains("/")) {
			StubServer.send(ex, 404, "{\"error\":\"not found\"}");
			return;
		}
		byte[] bytes;
		try (InputStream in = StubServer.data(name)) {
			bytes = in.readAllBytes();
		} catch (IOException e) {
			StubServer.send(ex, 404, "{\"error\":\"not found\"}");
			return;
		}
		String type = name.endsWith(".png") ? "image/png" : name.endsWith(".html") ? "text/html; charset=utf-8"
				: name.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
		StubServer.send(ex, 200, type, bytes);
	}
}
