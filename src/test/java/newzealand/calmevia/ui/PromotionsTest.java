/*
 * Tests of the promotions list and detail screens against the stub server. The list loads its
 * items in the background, and HistoryTest.waitFor pumps the looper until the adapter has one row.
 * Clicking that row opens the detail screen with the page URL, which its WebView loads. Feeding
 * updateHandler an empty reply directly shows that a list which had items empties and shows its
 * empty view.
 */
package newzealand.calmevia.ui;

import static newzealand.calmevia.ui.history.HistoryTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.calmevia.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PromotionsTest {

	@Test
	public void promotionOpensItsPageInTheWebView() throws Exception {
		TestServer.start();
		PromotionsListActivity a = Robolectric.buildActivity(PromotionsListActivity.class).setup().get();
		final ListView lv = (ListView) a.findViewById(R.id.promotion_list);
		// The adapter is set only when the reply arrives, so the wait first checks that it is not
		// null.
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);
		assertEquals(View.GONE, a.findViewById(R.id.promotionlist_empty).getVisibility());

		// The adapter counts exactly one row, so position 0 is the single promotion.
		lv.performItemClick(null, 0, 0);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(PromotionContentDetailActivity.class.getName(), next.getComponent().getClassName());
		// The URL is passed as a plain string extra under PROMOTION_DETAIL and points at the stub
		// server's promotion page.
		String url = next.getStringExtra(PromotionsListActivity.PROMOTION_DETAIL);
		assertTrue(url.endsWith("/files/backend-promotion.html"));

		PromotionContentDetailActivity d = Robolectric.buildActivity(PromotionContentDetailActivity.class, next).setup().get();
		assertEquals(url, shadowOf((WebView) d.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void anEmptyReloadEmptiesTheListThatShowedItems() throws Exception {
		TestServer.start();
		PromotionsListActivity a = Robolectric.buildActivity(PromotionsListActivity.class).setup().get();
		final ListView lv = (ListView) a.findViewById(R.id.promotion_list);
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);

		// handleMessage is called directly on the test thread, so it runs at once without idling;
		// "[]" is an empty JSON array under the key "resultJson".
		Message reload = new Message();
		reload.getData().putString("resultJson", "[]");
		a.updateHandler.handleMessage(reload);
		assertEquals(0, lv.getAdapter().getCount());
		assertEquals(View.VISIBLE, a.findViewById(R.id.promotionlist_empty).getVisibility());
	}
}
