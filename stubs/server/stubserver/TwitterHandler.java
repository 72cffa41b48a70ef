/*
 * Stand-in for Twitter's OAuth 1.0a and REST service (no Twitter here), as twitter4j calls it:
 * request token, an authorise page that redirects to the app's callback with an oauth_verifier,
 * access token, users/show and the profile image it names. It signs in the one local account a
 * test or the run sets with setAccount; without one the authorise page refuses. twitter4j is
 * pointed here through its system properties (twitter4j.oauth.requestTokenURL etc., see base URLs
 * below).
 */
package stubserver;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;

public class TwitterHandler {

	/** Paths under the server's http base */
	public static final String REQUEST_TOKEN = "/twitter/oauth/request_token";
	public static final String AUTHORIZE = "/twitter/oauth/authorize";
	public static final String ACCESS_TOKEN = "/twitter/oauth/access_token";
	public static final String REST_BASE = "/twitter/1.1/";

	private static final Pattern HEADER_PARAM = Pattern.compile("(\\w+)=\"([^\"]*)\"");

	private static volatile long accountId;
	private static volatile String accountName;

	/** Set by a test: the next access-token request waits, at most 10 s, until it is counted down. */
	public static volatile CountDownLatch accessTokenHold;

	/** request token -> callback URL */
	private static final Map<String, String> callbacks = new ConcurrentHashMap<>();
	/** request token -> verifier, once authorised */
	private static final Map<String, String> verifiers = new ConcurrentHashMap<>();
	/** access token -> user id */
	private static final Map<String, Long> accessTokens = new ConcurrentHashMap<>();

	/** The account the authorise page signs in (name null: none). */
	public static void setAccount(long id, String name) {
		accountId = id;
		accountName = name;
	}

	public static void register(StubServer s) {
		s.http.createContext(REQUEST_TOKEN, TwitterHandler::requestToken);
		s.http.createContext(AUTHORIZE, TwitterHandler::authorize);
		s.http.createContext(ACCESS_TOKEN, TwitterHandler::accessToken);
		s.http.createContext(REST_BASE + "users/show.json", TwitterHandler::showUser);
		s.http.createContext("/twitter/img/", TwitterHandler::image);
	}

	/** OAuth parameters from the Authorization header, the query and the form body. */
	private static Map<String, String> oauthParams(HttpExchange ex) throws IOException {
		Map<String, String> p = StubServer.params(ex);
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		if (auth != null) {
			Matcher m = HEADER_PARAM.matcher(auth);
			while (m.find()) {
				p.put(m.group(1), URLDecoder.decode(m.group(2), StandardCharsets.UTF_8));
			}
		}
		return p;
	}

	private static void sendForm(HttpExchange ex, int status, String body) throws IOException {
		StubServer.send(ex, status, "text/plain; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
	}

	private static String enc(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}

	private static void requestToken(HttpExchange ex) throws IOException {
		Map<String, String> p = oauthParams(ex);
		String callback = p.get("oauth_callback");
		if (callback == null || p.get("oauth_consumer_key") == null) {
			sendForm(ex, 401, "missing oauth_callback or oauth_consumer_key");
			return;
		}
		String token = "rt" + System.nanoTime();
		callbacks.put(token, callback);
		sendForm(ex, 200, "oauth_token=" + token + "&oauth_token_secret=rs" + token + "&oauth_callback_confirmed=true");
	}

	private static void authorize(HttpExchange ex) throws IOException {
		String token = StubServer.params(ex).get("oauth_token");
		String callback = token == null ? null : callbacks.get(token);
		if (callback == null || accountName == null) {
			StubServer.send(ex, 403, "text/html; charset=utf-8",
					"<html><body>Sign-in refused</body></html>".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String verifier = "v" + System.nanoTime();
		verifiers.put(token, verifier);
		ex.getResponseHeaders().set("Location", callback + "?oauth_verifier=" + verifier + "&oauth_token=" + token);
		StubServer.send(ex, 302, "text/html; charset=utf-8", new byte[0]);
	}

	private static void accessToken(HttpExchange ex) throws IOException {
		CountDownLatch hold = accessTokenHold;
		accessTokenHold = null;
		try {
			if (hold != null) {
				hold.await(10, TimeUnit.SECONDS);
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		Map<String, String> p = oauthParams(ex);
		String token = p.get("oauth_token");
		String verifier = token == null ? null : verifiers.remove(token);
		if (verifier == null || !verifier.equals(p.get("oauth_verifier"))) {
			sendForm(ex, 401, "invalid or expired token");
			return;
		}
		callbacks.remove(token);
		String access = accountId + "-at" + System.nanoTime();
		accessTokens.put(access, accountId);
		sendForm(ex, 200, "oauth_token=" + access + "&oauth_token_secret=as" + access + "&user_id=" + accountId
				+ "&screen_name=" + enc(screenName()));
	}

	private static void showUser(HttpExchange ex) throws IOException {
		Map<String, String> p = oauthParams(ex);
		Long owner = p.get("oauth_token") == null ? null : accessTokens.get(p.get("oauth_token"));
		if (owner == null) {
			StubServer.send(ex, 401, "{\"errors\":[{\"code\":89,\"message\":\"Invalid or expired token.\"}]}");
			return;
		}
		if (!String.valueOf(accountId).equals(p.get("user_id"))) {
			StubServer.send(ex, 404, "{\"errors\":[{\"code\":50,\"message\":\"User not found.\"}]}");
			return;
		}
		String image = "http://" + ex.getRequestHeaders().getFirst("Host") + "/twitter/img/" + accountId + "_normal.png";
		StubServer.send(ex, 200, "{\"id\":" + accountId + ",\"id_str\":\"" + accountId + "\",\"name\":\""
				+ accountName.replace("\\", "\\\\").replace("\"", "\\\"") + "\",\"screen_name\":\"" + screenName()
				+ "\",\"profile_image_url\":\"" + image + "\",\"profile_image_url_https\":\"" + image
				+ "\",\"created_at\":\"Wed Jan 01 00:00:00 +0000 2014\"}");
	}

	/** Every profile image size of the account: one placeholder, stubs/data/twitter-head.png. */
	private static void image(HttpExchange ex) throws IOException {
		try (InputStream in = StubServer.data("twitter-head.png")) {
			StubServer.send(ex, 200, "image/png", in.readAllBytes());
		}
	}

	private static String screenName() {
		return accountName.replaceAll("[^A-Za-z0-9_]", "");
	}
}
