/*
 * Drives LoginActivity under Robolectric against the TestServer started before each test. Sign-in
 * tests set the account a platform will answer with and click its button. They then call
 * assertSignedIn, which pumps the main looper until the activity finishes and its background
 * threads end, and only then reads the stored login. Failure tests instead wait for a toast and
 * check that nothing was stored or started. Preferences and the per-platform local accounts are
 * static state shared with the code under test.
 */
package newzealand.calmevia.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import cn.pelvivio.weibo.tencent.AuthorizeActivity;
import cn.pelvivio.weibo.tencent.OAuthV2;

import com.calmevia.TestServer;
import com.calmevia.constants.Constants;
import com.calmevia.database.Preferences;
import com.calmevia.util.SinaAuthDialogListener;
import com.facebook.Session;
import com.renrero.lib.RenreRoService;
import com.weibo.sdk.android.Weibo;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import newzealand.calmevia.ui.LoadingActivity;
import newzealand.calmevia.ui.MainActivity;
import newzealand.calmevia.ui.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;
import stubserver.TwitterHandler;

/** Sign-in with each platform's stand-in, the no-network rule, the signed-in start and Back. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	private StubServer server;
	private ActivityController<LoginActivity> controller;
	private LoginActivity activity;

	@Before
	public void setUp() throws Exception {
		server = TestServer.start();
		controller = Robolectric.buildActivity(LoginActivity.class).setup();
		activity = controller.get();
	}

	/**
	 * Polls for up to 10 s of wall-clock time and fails with "timed out" instead of hanging. Each
	 * round runs the tasks queued on the main looper, so results posted by background threads get
	 * handled, then sleeps 20 ms so those threads can move on.
	 */
	private static void waitUntil(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** No thread is left running the sign-in's code. */
	private static boolean signInThreadsEnded() {
		// Any frame whose class name starts with LoginActivity$ (a nested, anonymous or lambda
		// class of it) counts as sign-in work still running; frames of LoginActivity itself do
		// not.
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement frame : stack) {
				if (frame.getClassName().startsWith(LoginActivity.class.getName() + "$")) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Waiting for the threads after the finish means no late write to Preferences can land after
	 * the reads below. getNextStartedActivity consumes the intent, so it can be checked only once.
	 */
	private void assertSignedIn(String platform, String uid, String name, String head) throws Exception {
		waitUntil(activity::isFinishing);
		waitUntil(LoginActivityTest::signInThreadsEnded);
		assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertEquals(platform, Preferences.getPlatform());
		assertEquals(uid, Preferences.getPlatformId());
		assertEquals(name, Preferences.getUserName());
		assertEquals(head, Preferences.getUserHead());
	}

	@Test
	public void facebookSignIn() throws Exception {
		Session.setLocalAccount("100001", "Fiona Fb");
		activity.findViewById(R.id.facebooklogin).performClick();
		assertSignedIn("facebook", "100001", "Fiona Fb", "http://graph.facebook.com/100001/picture");
	}

	@Test
	public void twitterSignIn() throws Exception {
		TwitterHandler.setAccount(2001L, "Tom Tw");
		activity.findViewById(R.id.twitterlogin).performClick();
		ViewGroup content = activity.findViewById(android.R.id.content);
		// The WebView with the authorise page does not appear at once, so this waits for it.
		waitUntil(() -> content.getChildAt(0) instanceof WebView);
		WebView page = (WebView) content.getChildAt(0);
		// the user approves on the authorise page, which redirects to the app's callback
		HttpURLConnection c = (HttpURLConnection) new URL(shadowOf(page).getLastLoadedUrl()).openConnection();
		// Redirects are not followed, so the 302's Location (the app's callback URL) can be handed
		// to the WebViewClient as the page would hand it; true means the activity handles it
		// itself.
		c.setInstanceFollowRedirects(false);
		assertEquals(302, c.getResponseCode());
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, c.getHeaderField("Location")));
		// the callback returns at once while the token exchange is still waiting at the server
		CountDownLatch hold = TwitterHandler.accessTokenHold = new CountDownLatch(1);
		// Handling the callback started an intent, which is delivered back here through newIntent;
		// with the latch still closed, the stored name is empty.
		controller.newIntent(shadowOf(activity).getNextStartedActivity());
		assertEquals("", Preferences.getUserName());
		hold.countDown();
		assertSignedIn("twitter", "2001", "Tom Tw", server.httpBase() + "/twitter/img/2001_mini.png");
		// "Me" shows the 48 px head served there in place of the 96 px default
		ImageView head = Robolectric.buildActivity(UserActivity.class).setup().get().findViewById(R.id.user_head_img);
		waitUntil(() -> ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == 48);
	}

	@Test
	public void weiboSignIn() throws Exception {
		Weibo.setLocalAccount("3003", "Wei Bo");
		activity.findViewById(R.id.weibologin).performClick();
		// The expected head is the profile_image_url that Utility.openUrl builds for uid 3003.
		assertSignedIn("weibo", "3003", "Wei Bo", "http://tp1.sinaimg.cn/3003/50/0/1");
	}

	@Test
	public void weiboFailedProfileRequestOrCodeExchangeShowsLoginFailed() throws Exception {
		Weibo.setLocalAccount("3003", "Wei Bo");
		// The listener is private, so reflection fetches it to drive SinaAuthDialogListener with
		// hand-made callback bundles.
		Field listener = LoginActivity.class.getDeclaredField("requestlistener");
		listener.setAccessible(true);
		// One bundle already holds a token, expiry and uid; the other holds only a code that has
		// to be exchanged first.
		Bundle expired = new Bundle();
		expired.putString("access_token", "token-expired");
		expired.putString("expires_in", "86400");
		expired.putString("uid", "3003");
		Bundle unknownCode = new Bundle();
		unknownCode.putString("code", "code-expired");
		for (Bundle values : new Bundle[] { expired, unknownCode }) {
			// Clearing earlier toasts makes the wait below match this round's toast, not the one
			// left from the previous bundle.
			ShadowToast.reset();
			new SinaAuthDialogListener(activity, (SinaAuthDialogListener.RequestListener) listener.get(activity)).onComplete(values);
			// The text has two spaces, unlike the backend failure's "login failed!", so the wait
			// tells the two failure paths apart.
			waitUntil(() -> "login  failed".equals(ShadowToast.getTextOfLatestToast()));
		}
		assertFalse(activity.isFinishing());
		assertEquals("", Preferences.getPlatformId());
	}

	@Test
	public void tencentWeiboSignIn() throws Exception {
		OAuthV2.setLocalAccount("open4004", "Ten Qq");
		activity.findViewById(R.id.tencent_weibologin).performClick();
		// Tencent sign-in is started for a result; the result below is delivered under this
		// request code.
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(40061, request.requestCode);
		// create() is enough because AuthorizeActivity sets its result and finishes inside
		// onCreate, so the result code and data are ready at once.
		Activity auth = Robolectric.buildActivity(AuthorizeActivity.class, request.intent).create().get();
		shadowOf(activity).receiveResult(request.intent, shadowOf(auth).getResultCode(), shadowOf(auth).getResultIntent());
		assertSignedIn("t.qq", "open4004", "Ten Qq", "http://app.qlogo.cn/mbloghead/open4004");
	}

	@Test
	public void unreachableBackendShowsLoginFailed() throws Exception {
		Session.setLocalAccount("100001", "Fiona Fb");
		// Port 0 binds any free port; closing the socket when the try ends leaves nothing
		// listening there, so connections to the new SERVER_URL are refused.
		try (ServerSocket closed = new ServerSocket(0)) {
			Constants.SERVER_URL = "http://127.0.0.1:" + closed.getLocalPort() + "/";
		}
		activity.findViewById(R.id.facebooklogin).performClick();
		waitUntil(() -> "login failed!".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(activity.isFinishing());
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals("", Preferences.getPlatformId());
	}

	@Test
	public void withoutNetworkEveryButtonOnlyShowsTheNotice() throws Exception {
		Session.setLocalAccount("100001", "Fiona Fb");
		Weibo.setLocalAccount("3003", "Wei Bo");
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null active network info reads as no connection.
		shadowOf(cm).setActiveNetworkInfo(null);
		View content = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		int[] buttons = { R.id.facebooklogin, R.id.twitterlogin, R.id.weibologin, R.id.tencent_weibologin };
		for (int id : buttons) {
			activity.findViewById(id).performClick();
		}
		// The short sleep followed by an idle gives stray background work time to post its results
		// before counting; four toasts means each click showed the notice once.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(4, ShadowToast.shownToastCount());
		assertEquals(activity.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		assertTrue(content == ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
		assertFalse(activity.isFinishing());
		assertEquals("", Preferences.getPlatformId());
	}

	@Test
	public void storedPlatformIdGoesThroughLoadingToMain() {
		// A stored platform id makes LoginActivity skip the buttons and start LoadingActivity
		// during setup.
		Preferences.putPlatformId("100001");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Intent loading = shadowOf(login).getNextStartedActivity();
		assertEquals(LoadingActivity.class.getName(), loading.getComponent().getClassName());
		LoadingActivity screen = Robolectric.buildActivity(LoadingActivity.class, loading).setup().get();
		// Advancing the main looper's clock by 2 s runs LoadingActivity's delayed step, which
		// starts MainActivity and finishes the screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void backClosesSignInAndStopsTheSignalSdk_exceptOnTheTwitterPage() throws Exception {
		TwitterHandler.setAccount(2001L, "Tom Tw");
		activity.findViewById(R.id.twitterlogin).performClick();
		ViewGroup content = activity.findViewById(android.R.id.content);
		waitUntil(() -> content.getChildAt(0) instanceof WebView);
		// With the Twitter page showing, the first Back returns to the buttons without finishing.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertNotNull(activity.findViewById(R.id.facebooklogin));
		assertFalse(activity.isFinishing());

		// The second Back finishes the activity and stops RenreRoService.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
		Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
		assertEquals(RenreRoService.class.getName(), stopped.getComponent().getClassName());
	}
}
