/*
 * Runs each backend AsyncTask under Robolectric against the stub server, checking both what the
 * backend answers and what the app stores. The helpers at the bottom wrap one task each.
 * Callback-style tasks write into an AtomicReference through r::set, history tasks post a Message
 * to a Handler on the main looper, and run polls the main looper until the reference is filled.
 * Tests chain logins, order lookups and state changes, so each one relies on TestServer.start
 * resetting the seed data in setUp.
 */
package com.calmevia.asynctask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.calmevia.TestServer;
import com.calmevia.database.Preferences;
import com.calmevia.entity.Order;
import com.calmevia.http.HttpApiCatchMiV;
import com.calmevia.util.JsonUtil;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The backend tasks against the stub server's backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class BackendTasksTest {

	private Activity activity;

	@Before
	public void setUp() throws Exception {
		TestServer.start();
		// The tasks need a real Activity as context; setup() drives it through create, start and
		// resume.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void loginStoresTokenPlatformUidAndName() throws Exception {
		String json = login("twitter", "tw-501", "Aroha");
		String token = new JSONObject(json).getString("token");
		// The backend issues the token, so the test checks only that one exists and that
		// Preferences holds the same copy.
		assertTrue(token.length() > 0);
		assertEquals(token, Preferences.getJimiAccessToken());
		assertEquals("twitter", Preferences.getPlatform());
		assertEquals("tw-501", Preferences.getPlatformId());
		assertEquals("Aroha", Preferences.getUserName());
	}

	@Test
	public void pendingCashOrderIsPaidCreditedAndInHistory() throws Exception {
		login("facebook", "fb-1", "Mere");
		Order order = checkOrder("CAFE1001", "");
		assertEquals("1001", order.getId());
		assertEquals("PENDING", order.getStatus());
		assertEquals("12.50", order.getTotal());
		assertEquals("13", order.getScores());
		assertEquals("CASH_TYPE", order.getOrderType());
		assertEquals("HarbourCafe_Dev", order.getUsername());
		assertEquals("harbour-pass", order.getPassword());
		assertTrue(order.getBankImgUrl().endsWith("/files/backend-bank.png"));

		// Status code 0 means the backend accepted PAID; the order's 13 points then appear as
		// merchant 1's credit entry.
		assertEquals(0, JsonUtil.getUpdateStateCode(sendState("1001", "PAID")));
		ArrayList<Order> history = JsonUtil.getOrderHistoryList(cashHistory());
		assertEquals(1, history.size());
		assertEquals("1001", history.get(0).getId());
		assertEquals("Harbour Cafe", history.get(0).getMerchantName());
		ArrayList<Order> credits = JsonUtil.getScoreList(new HttpApiCatchMiV(activity, "").getScoreList(1));
		assertEquals(1, credits.size());
		assertEquals("1", credits.get(0).getMerchantId());
		assertEquals("13", credits.get(0).getScores());
		// the next pending order of that merchant comes up
		assertEquals("1002", checkOrder("CAFE1001", "").getId());
	}

	@Test
	public void scoreOrderBeyondPointsAnswersCode1AndStaysPending() throws Exception {
		login("weibo", "wb-7", "Tane");
		Order order = checkOrder("BOOK2002", "");
		assertEquals("SCORE_TYPE", order.getOrderType());
		// A score order cannot be paid beyond the user's points. The backend answers code 1, a
		// lookup by id with an empty service code still finds the order PENDING, and no credit
		// order reaches the history.
		assertEquals(1, JsonUtil.getUpdateStateCode(sendState(order.getId(), "PAID")));
		assertEquals("PENDING", checkOrder("", order.getId()).getStatus());
		assertEquals(0, JsonUtil.getMerchantHistoryTotal(new HttpApiCatchMiV(activity, "").getCreditOrderHistory(1)));
	}

	@Test
	public void twoUsersSeeOnlyTheirOwnOrdersCheckInsAndPoints() throws Exception {
		login("facebook", "fb-a", "Anna");
		assertNotNull(checkIn("CAFE1001"));
		sendState("1001", "PAID");

		// Logging in again replaces the stored token, so each block acts as a different user of
		// the same backend.
		login("facebook", "fb-b", "Ben");
		assertEquals(0, JsonUtil.getMerchantHistoryTotal(cashHistory()));
		assertEquals(0, JsonUtil.getMerchantHistoryTotal(checkInHistory()));
		assertEquals(0, JsonUtil.getScoreList(new HttpApiCatchMiV(activity, "").getScoreList(1)).size());
		checkIn("LOUNGE3003");

		// Back as the first user: the second user's check-in is not listed, only the first user's
		// check-in at the first merchant.
		login("facebook", "fb-a", "Anna");
		assertEquals(1, JsonUtil.getOrderHistoryList(cashHistory()).size());
		assertEquals("Harbour Cafe", JsonUtil.getMerchantHistoryList(checkInHistory()).get(0).getMerchantName());
		assertEquals(1, JsonUtil.getMerchantHistoryList(checkInHistory()).size());
	}

	private String login(String platform, String uid, String name) throws Exception {
		// The AtomicReference receives the task's callback result; null means no result has
		// arrived yet.
		AtomicReference<String> r = new AtomicReference<>();
		run(new LoginAsynTask(activity, "", "device-1", platform, uid, name, r::set), r);
		return r.get();
	}

	private Order checkOrder(String serviceCode, String id) throws Exception {
		AtomicReference<Order> r = new AtomicReference<>();
		run(new CheckOrderStateAsynTask(activity, "", serviceCode, id, r::set), r);
		return r.get();
	}

	private String sendState(String id, String status) throws Exception {
		AtomicReference<String> r = new AtomicReference<>();
		run(new SendOrderStateAsynTask(activity, id, status, r::set), r);
		return r.get();
	}

	private String checkIn(String serviceCode) throws Exception {
		AtomicReference<String> r = new AtomicReference<>();
		run(new CheckInAsyncTask(activity, "", serviceCode, r::set), r);
		return r.get();
	}

	private String cashHistory() throws Exception {
		AtomicReference<String> r = new AtomicReference<>();
		// History tasks report through a Handler message, so handler(r) copies the message's
		// resultJson entry into the reference.
		run(new CashOrderHistoryAsyncTask(activity, 1, null, handler(r)), r);
		return r.get();
	}

	private String checkInHistory() throws Exception {
		AtomicReference<String> r = new AtomicReference<>();
		run(new MerchantHistoryAsyncTask(activity, 1, null, handler(r)), r);
		return r.get();
	}

	private static Handler handler(final AtomicReference<String> r) {
		// The Handler is bound to the main looper, so its messages are delivered when run idles
		// that looper.
		return new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				r.set(msg.getData().getString("resultJson"));
			}
		};
	}

	/** Runs the task and idles the main looper until it has handed over a result. */
	private static void run(AsyncTask<Void, Void, ?> task, AtomicReference<?> result) throws Exception {
		task.execute();
		// Gives the task 15 seconds of wall time. Each pass idles the main looper so that posted
		// completions and Handler messages run, then sleeps 10 ms to let the background thread
		// progress. On timeout the reference stays null, and the assertNotNull fails with the
		// task's class name.
		long end = System.currentTimeMillis() + 15000;
		while (result.get() == null && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertNotNull("no result from " + task.getClass().getSimpleName(), result.get());
	}
}
