/*
 * Exercises tag detection end to end. TagDecoder.hear feeds in a tag, RenreRoService and
 * SignalReceiver resolve it through the SDK's API, and the tests check which activity was started
 * and what the backend recorded. setUp resets SignalReceiver's static memory, signs in, resumes
 * MainActivity, starts the service by hand and waits for an access token, so every test begins
 * with detection running. The helpers poll the main looper with time limits: waitFor fails after
 * 15 seconds, and assertNothingOpens idles for 3 seconds and then expects no started activity.
 */
package com.renrero.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.calmevia.TestServer;
import com.calmevia.asynctask.LoginAsynTask;
import com.calmevia.entity.Merchant;
import com.calmevia.entity.Order;
import com.calmevia.entity.RenreRoIndex;
import com.calmevia.http.HttpApiCatchMiV;
import com.calmevia.receiver.SignalReceiver;
import com.calmevia.util.JsonUtil;
import com.renrero.lib.decoder.TagDecoder;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.TimerTask;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import newzealand.calmevia.ui.ConnectWifiActivity;
import newzealand.calmevia.ui.MainActivity;
import newzealand.calmevia.ui.PurchaseActivity;
import newzealand.calmevia.ui.ScoreOrderActivity;
import stubserver.SignalApiHandler;

/** Tags heard while signed in with MainActivity resumed, resolved through the SDK's API replacement. */
@RunWith(RobolectricTestRunner.class)
public class RenreRoSignalTest {

	private Application app;
	private HttpApiCatchMiV backend;
	private ServiceController<RenreRoService> service;

	@Before
	public void setUp() throws Exception {
		TestServer.start();
		app = RuntimeEnvironment.getApplication();
		// a new process: SignalReceiver remembers nothing yet
		SignalReceiver.wifiName = "";
		SignalReceiver.order = null;
		ReflectionHelpers.setStaticField(SignalReceiver.class, "mLastCheckInServiceCode", "");
		TokenFetchTask.accessToken = "";
		backend = new HttpApiCatchMiV(app, "");
		// Signing in both at the backend and in the app's stored login makes the backend calls and
		// the app act for the same user.
		backend.login("device-sig", "twitter", "tw-sig", "Signal");
		LoginAsynTask.saveUserLoginInfo("device-sig", "twitter", "tw-sig", "Signal");
		Robolectric.buildActivity(MainActivity.class).setup();
		runStartedService();
		waitFor(() -> !"".equals(TokenFetchTask.accessToken));
		// Clears MainActivity and any other start left from setup, so the first
		// getNextStartedActivity in a test returns the tag's activity.
		shadowOf(app).clearNextStartedActivities();
	}

	@After
	public void tearDown() {
		// Stops detection and clears the stub flags, so a revoked key or a broken index does not
		// carry over into the next test.
		RenreRoInterface.stop(app);
		SignalApiHandler.keyRevoked = false;
		SignalApiHandler.brokenIndex = false;
	}

	@Test
	public void wifiTagOffersItsNetworkAndChecksInOnce() throws Exception {
		// an expired token is refreshed and the tag still resolves
		TokenFetchTask.accessToken = "expired";
		Intent wifi = hear("801001");
		assertEquals(ConnectWifiActivity.class.getName(), wifi.getComponent().getClassName());
		RenreRoIndex index = (RenreRoIndex) wifi.getSerializableExtra("MQ100-IIL");
		assertEquals("HarbourCafe-Guest", index.getWifiName());
		assertEquals("harbour1001", index.getWifiSecret());
		waitFor(() -> checkIns().size() == 1);
		assertEquals("Harbour Cafe", checkIns().get(0).getMerchantName());

		// Hearing the same tag again opens nothing and adds no second check-in.
		TagDecoder.hear("801001");
		assertNothingOpens();
		assertEquals(1, checkIns().size());

		// the five-minute expiry is scheduled; run now, it clears the offer of the unconnected network
		SignalReceiver receiver = (SignalReceiver) shadowOf(app).getRegisteredReceivers().stream()
				.map(w -> w.broadcastReceiver).filter(r -> r instanceof SignalReceiver).findFirst().get();
		ReflectionHelpers.<TimerTask>getField(receiver, "mTimerTask").run();
		assertEquals("", SignalReceiver.wifiName);
		assertEquals("", SignalReceiver.mReceivedRenreRoIndex);
	}

	@Test
	public void orderTagsOpenThePendingOrderButNotOneOnScreen() throws Exception {
		Intent cash = hear("901001");
		assertEquals(PurchaseActivity.class.getName(), cash.getComponent().getClassName());
		Order order = (Order) cash.getSerializableExtra("MQ100-IIN");
		assertEquals("1001", order.getId());
		assertEquals("12.50", order.getTotal());

		// the order's screen on top: the same tag opens nothing
		Robolectric.buildActivity(PurchaseActivity.class, cash).setup();
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.topActivity = cash.getComponent();
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
		TagDecoder.hear("901001");
		assertNothingOpens();

		Intent score = hear("902002");
		assertEquals(ScoreOrderActivity.class.getName(), score.getComponent().getClassName());
		assertEquals("2001", ((Order) score.getSerializableExtra("MQ100-IIN")).getId());
	}

	@Test
	public void unknownTagAndMerchantWithoutPendingOrderOpenNothing() throws Exception {
		// 123456 resolves to no index, and 903003 points at a merchant without a pending order;
		// neither starts a screen.
		TagDecoder.hear("123456");
		TagDecoder.hear("903003");
		assertNothingOpens();
	}

	@Test
	public void tagHeardOfflineIsKeptAndActedOnWhenNetworkReturns() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// With no active network the heard tag cannot be resolved and has to be held.
		shadowOf(cm).setActiveNetworkInfo(null);
		TagDecoder.hear("803003");
		assertNothingOpens();

		shadowOf(cm).setActiveNetworkInfo(online);
		// The connectivity broadcast replays the held tag; afterwards the cache of held ids drains
		// to empty.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Intent wifi = waitStarted();
		assertEquals("LoungeOnQueen", ((RenreRoIndex) wifi.getSerializableExtra("MQ100-IIL")).getWifiName());
		waitFor(() -> RenreRoUtil.getCachedIds().length == 0);
	}

	@Test
	public void pauseAndStopEndDetection() throws Exception {
		// While detection is paused a heard tag is ignored. start then issues a new startService,
		// which runStartedService delivers to the existing service.
		RenreRoInterface.pause();
		TagDecoder.hear("902002");
		assertNothingOpens();

		RenreRoInterface.start(app);
		runStartedService();
		assertEquals(ScoreOrderActivity.class.getName(), hear("902002").getComponent().getClassName());

		RenreRoInterface.stop(app);
		// stop issues stopService for RenreRoService, and tags heard afterwards open nothing.
		assertEquals(RenreRoService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		TagDecoder.hear("803003");
		assertNothingOpens();
	}

	@Test
	public void revokedAppKeyEndsInA401() throws Exception {
		SignalApiHandler.keyRevoked = true;
		TokenFetchTask.accessToken = "expired";
		// The client is called directly, without the service, to see its raw answers: with the key
		// revoked, both the token request and the index fetch return "401" as text.
		RenreRoClient client = new RenreRoClient("");
		assertEquals("401", client.requestAuthToken(RenreRoInterface.getAppKey(), "device-sig"));
		assertEquals("401", client.fetchInteractiveIndex("801001", RenreRoInterface.getAppKey(), "expired"));
	}

	@Test
	public void brokenIndexBodyIsAnError() throws Exception {
		SignalApiHandler.brokenIndex = true;
		// A malformed index body surfaces as an IOException instead of a result string.
		assertThrows(IOException.class, () -> new RenreRoClient("").fetchInteractiveIndex("801001",
				RenreRoInterface.getAppKey(), TokenFetchTask.accessToken));
	}

	/** What Android does with startService: create the service once, hand it each start. */
	private void runStartedService() {
		Intent intent;
		// Drains every pending startService intent. The service is created only for the first one,
		// as a running process reuses its instance for later starts, and startCommand gets flags 0
		// and start id 1.
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			if (service == null) {
				service = Robolectric.buildService(RenreRoService.class, intent).create();
			}
			service.withIntent(intent).startCommand(0, 1);
		}
	}

	private Intent hear(String tag) throws Exception {
		TagDecoder.hear(tag);
		return waitStarted();
	}

	private Intent waitStarted() throws Exception {
		Intent[] started = new Intent[1];
		// The array lets the lambda keep the intent it took off the queue, since
		// getNextStartedActivity removes it.
		waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
		return started[0];
	}

	private List<Merchant> checkIns() {
		try {
			return JsonUtil.getMerchantHistoryList(backend.getMerchantHistory(1));
		} catch (Exception e) {
			// The exception is rethrown as an AssertionError so this helper can be called inside
			// BooleanSupplier lambdas, which cannot throw checked exceptions.
			throw new AssertionError(e);
		}
	}

	private void assertNothingOpens() throws Exception {
		// Idles for the full 3 seconds rather than stopping early, because an unwanted start could
		// come late.
		long end = System.currentTimeMillis() + 3000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	private static void waitFor(BooleanSupplier done) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		boolean ok;
		// ok keeps the last evaluated result, so a condition that is met on the final pass still
		// passes.
		while (!(ok = done.getAsBoolean()) && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue("timed out", ok);
	}
}
