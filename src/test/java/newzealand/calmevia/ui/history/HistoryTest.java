/*
 * Tests of the history screens against the stub backend: the tab host and the card, credits, Wi-Fi
 * and merchant-credit lists. Each test logs in first and then fills backend data through
 * HttpApiCatchMiV. The list screens load in the background; waitFor pumps the main looper and rows
 * reads the wrapped adapter. pull and the footer drive refresh and paging.
 * failedLoadsEndThenMoreLoadsPage2 swaps the access token to get 401 replies, then checks that the
 * loads end and that the same page can be asked for again.
 */
package newzealand.calmevia.ui.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.calmevia.TestServer;
import com.calmevia.database.Preferences;
import com.calmevia.http.HttpApiCatchMiV;
import com.calmevia.widget.PullToRefreshListView;

import java.util.concurrent.Callable;

import newzealand.calmevia.ui.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;

import stubserver.BackendHandler;

/** History tabs, credits and merchant credit orders against the stub backend. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

	private HttpApiCatchMiV http;

	@Before
	public void setUp() throws Exception {
		TestServer.start();
		// The device id is empty here, unlike PayTests.signIn; each test logs in afresh as the
		// "fb-hist" user.
		http = new HttpApiCatchMiV(RuntimeEnvironment.getApplication(), "");
		http.login("dev", "facebook", "fb-hist", "Hana");
	}

	/**
	 * This is the same 20-second, 20 ms polling as PayTests.waitFor; it is public so that
	 * PromotionsTest can use it from another package.
	 */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
		}
		throw new AssertionError("condition not met in time");
	}

	/** Rows of a list's own adapter, past the pull header and more footer; -1 before any reply. */
	static int rows(ListView lv) {
		ListAdapter a = lv.getAdapter();
		// The lists here wrap their adapter in a HeaderViewListAdapter for the pull header and the
		// "more" footer, so the outer count is too high and the cast fails on other adapters; -1
		// tells "no reply yet" apart from an empty list.
		return a == null ? -1 : ((HeaderViewListAdapter) a).getWrappedAdapter().getCount();
	}

	static String text(ListView lv, int row, int id) {
		ListAdapter a = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
		return ((TextView) a.getView(row, null, lv).findViewById(id)).getText().toString();
	}

	static View footer(ListView lv) {
		ListAdapter a = lv.getAdapter();
		// The last position of the outer adapter, header and footer included, is the "more"
		// footer.
		return a.getView(a.getCount() - 1, null, lv);
	}

	static <T extends Activity> T start(Class<T> cls) {
		return Robolectric.buildActivity(cls).setup().get();
	}

	/** Pulls the list down past the header and lets go, which starts a refresh. */
	static void pull(ListView lv) {
		long t = SystemClock.uptimeMillis();
		// The finger goes down at y 5 and is dragged to 300 and then 700 before release, well past
		// the header height, which is what triggers the refresh.
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 5, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 300, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 10, 700, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 10, 700, 0));
	}

	/**
	 * From page 1 of two, with an expired token a pull refresh and a more both fail and end; with
	 * the token back, more loads page 2.
	 */
	static void failedLoadsEndThenMoreLoadsPage2(final PullToRefreshListView lv) throws Exception {
		waitFor(() -> rows(lv) == 1);

		// an expired token: the server answers 401
		String token = Preferences.getJimiAccessToken();
		// The token is saved first so that it can be restored; with "expired" the stub answers
		// 401.
		Preferences.putJimiAccessToken("expired");
		pull(lv);
		// A failed refresh has to end, or isRefreshing would stay true and the wait would time
		// out.
		waitFor(() -> !lv.isRefreshing());
		final View more = footer(lv);
		more.performClick();
		// When the failed "more" ends, its progress bar foot_pd is hidden again.
		waitFor(() -> more.findViewById(R.id.foot_pd).getVisibility() == View.GONE);

		// the failed page 2 is asked for again
		Preferences.putJimiAccessToken(token);
		// The same footer view is clicked again; getting two rows shows that page 2 was requested
		// again, not skipped.
		more.performClick();
		waitFor(() -> rows(lv) == 2);
	}

	@Test
	public void tabsOpenCardCreditsAndWifiHistories() {
		PurchaseHistoryTabActivity a = start(PurchaseHistoryTabActivity.class);
		assertEquals("History", ((TextView) a.findViewById(R.id.title_center_label)).getText().toString());
		ShadowTabHost tabs = shadowOf(a.getTabHost());
		// Each row holds a tab tag, its label and the activity class its content intent starts.
		String[][] want = { { "cash", "Card", PurchaseCashHistoryActivity.class.getName() },
				{ "credit", "Credits", PurchaseCreditHistoryActivity.class.getName() },
				{ "wifi", "Wi-Fi", MerchantHistoryActivity.class.getName() } };
		for (String[] w : want) {
			ShadowTabHost.ShadowTabSpec spec = Shadow.extract(tabs.getSpecByTag(w[0]));
			assertEquals(w[1], spec.getIndicatorLabel());
			assertEquals(w[2], spec.getContentAsIntent().getComponent().getClassName());
		}
	}

	@Test
	public void cardTabListsPaymentsAndReloadsWhenAPaymentFinishes() throws Exception {
		// One paid order exists before the screen opens, so the first load has one row.
		http.sendOrderState("1001", "PAID");
		PurchaseCashHistoryActivity a = start(PurchaseCashHistoryActivity.class);
		final ListView lv = (ListView) a.findViewById(R.id.merchant_list_lv);
		waitFor(() -> rows(lv) == 1);
		assertEquals("Harbour Cafe", text(lv, 0, R.id.txt_merchant_name));
		assertEquals("12.50", text(lv, 0, R.id.txt_merchant_total));
		assertEquals(View.GONE, a.findViewById(R.id.purchaselist_empty).getVisibility());

		http.sendOrderState("1002", "PAID");
		// The broadcast makes the screen reload; 1002's 8.00 then sits at row 0, so the newest
		// payment comes first.
		a.sendBroadcast(new Intent("broad_cash_order_finished"));
		waitFor(() -> rows(lv) == 2);
		assertEquals("8.00", text(lv, 0, R.id.txt_merchant_total));
	}

	@Test
	public void emptyHistoryShowsTheEmptyView() throws Exception {
		PurchaseCreditHistoryActivity a = start(PurchaseCreditHistoryActivity.class);
		waitFor(() -> rows((ListView) a.findViewById(R.id.merchant_list_lv)) == 0);
		assertEquals(View.VISIBLE, a.findViewById(R.id.purchaselist_empty).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.loading_lay).getVisibility());
	}

	@Test
	public void wifiTabPagesWithMoreRefreshesByPullAndReloadsOnCheckIn() throws Exception {
		// Eleven check-ins with the stub's default page size of ten give ten rows on page 1 and a
		// visible "more" footer.
		for (int i = 0; i < 11; i++) {
			http.checkIn("CAFE1001");
		}
		MerchantHistoryActivity a = start(MerchantHistoryActivity.class);
		final PullToRefreshListView lv = (PullToRefreshListView) a.findViewById(R.id.merchant_list_lv);
		waitFor(() -> rows(lv) == 10);
		assertEquals("Harbour Cafe", text(lv, 0, R.id.txt_merchant_name));
		View more = footer(lv);
		assertEquals(View.VISIBLE, more.findViewById(R.id.footertView).getVisibility());

		more.performClick();
		waitFor(() -> rows(lv) == 11);
		// page 2 was the last one
		assertEquals(View.GONE, more.findViewById(R.id.footertView).getVisibility());

		http.checkIn("BOOK2002");
		// With twelve check-ins, the pull reloads only page 1: ten rows, the newest Kauri Books on
		// top, and the footer visible again.
		pull(lv);
		assertTrue(lv.isRefreshing());
		waitFor(() -> rows(lv) == 10 && "Kauri Books".equals(text(lv, 0, R.id.txt_merchant_name)));
		assertFalse(lv.isRefreshing());
		assertEquals(View.VISIBLE, more.findViewById(R.id.footertView).getVisibility());

		http.checkIn("LOUNGE3003");
		// The check-in broadcast reloads the list, so the newest check-in comes first.
		a.sendBroadcast(new Intent("broad_merchant_check_in_finish"));
		waitFor(() -> "Lounge on Queen".equals(text(lv, 0, R.id.txt_merchant_name)));
	}

	@Test
	public void everyHistoryScreenEndsAFailedLoadAsksForThatPageAgainAndRestartsOnANewIntent() throws Exception {
		// A page size of 1 spreads the two rows of each list over two pages.
		BackendHandler.PAGE_SIZE = 1;
		// two rows in each list: cash 2003 and 4001, points 2002 and 4002, both orders at merchant 4
		for (String id : new String[] { "2003", "4001", "2002", "4002" }) {
			// "{\"code\":0}" is the stub's reply when the status change succeeds.
			assertEquals("{\"code\":0}", http.sendOrderState(id, "PAID"));
		}
		http.checkIn("CAFE1001");
		http.checkIn("BOOK2002");
		// screen, its intent, a new intent, the newest row it then shows
		Object[][] screens = { { PurchaseCashHistoryActivity.class, new Intent(), new Intent(), "Tui Market" },
				{ PurchaseCreditHistoryActivity.class, new Intent(), new Intent(), "Tui Market" },
				{ MerchantHistoryActivity.class, new Intent(), new Intent(), "Kauri Books" },
				// a new intent for another merchant shows that merchant's first page alone
				{ MerchantCreditHistoryActivity.class, new Intent().putExtra("merchant_id", "4"),
						new Intent().putExtra("merchant_id", "2"), "Kauri Books" } };
		for (Object[] screen : screens) {
			@SuppressWarnings("unchecked")
			ActivityController<? extends Activity> c = Robolectric.buildActivity((Class<? extends Activity>) screen[0],
					(Intent) screen[1]).setup();
			final PullToRefreshListView lv = (PullToRefreshListView) c.get().findViewById(R.id.merchant_list_lv);
			failedLoadsEndThenMoreLoadsPage2(lv);

			// A new intent restarts at page 1, one row at this page size; for
			// MerchantCreditHistoryActivity it also switches to merchant "2".
			c.newIntent((Intent) screen[2]);
			waitFor(() -> rows(lv) == 1);
			assertEquals(screen[3], text(lv, 0, R.id.txt_merchant_name));
		}
	}

	@Test
	public void creditsListOpensTheMerchantsCreditOrders() throws Exception {
		http.sendOrderState("1001", "PAID");
		ScoreListActivity a = start(ScoreListActivity.class);
		final ListView lv = (ListView) a.findViewById(R.id.merchant_list_lv);
		waitFor(() -> rows(lv) == 1);
		assertEquals("Harbour Cafe", text(lv, 0, R.id.txt_merchant_name));
		assertEquals("13", text(lv, 0, R.id.total_score_txt));

		// position 0 is the pull header
		lv.performItemClick(null, 1, 1);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(MerchantCreditHistoryActivity.class.getName(), next.getComponent().getClassName());
		// The merchant id travels as a string extra; Harbour Cafe's is "1".
		assertEquals("1", next.getStringExtra("merchant_id"));

		MerchantCreditHistoryActivity m = Robolectric.buildActivity(MerchantCreditHistoryActivity.class, next).setup().get();
		final ListView orders = (ListView) m.findViewById(R.id.merchant_list_lv);
		waitFor(() -> rows(orders) == 1);
		assertEquals("Harbour Cafe", text(orders, 0, R.id.txt_merchant_name));
		// Opened from the credits list, the merchant's order screen shows its title view.
		assertEquals(View.VISIBLE, m.findViewById(R.id.title).getVisibility());
	}

	@Test
	public void creditsFailedRepliesEndTheirLoadAndEveryPageOpensItsOwnMerchant() throws Exception {
		BackendHandler.PAGE_SIZE = 1;
		http.sendOrderState("1001", "PAID");
		http.sendOrderState("4001", "PAID");
		ScoreListActivity a = start(ScoreListActivity.class);
		final PullToRefreshListView lv = (PullToRefreshListView) a.findViewById(R.id.merchant_list_lv);
		failedLoadsEndThenMoreLoadsPage2(lv);
		// After page 2 arrives, row 1 is the second merchant, Tui Market.
		assertEquals("Tui Market", text(lv, 1, R.id.txt_merchant_name));

		// a row of page 1 still opens its merchant
		lv.performItemClick(null, 1, 1);
		assertEquals("1", shadowOf(a).getNextStartedActivity().getStringExtra("merchant_id"));
	}
}
