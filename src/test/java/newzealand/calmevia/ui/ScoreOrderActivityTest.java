/*
 * Tests of paying an order with points against the stub backend. pay opens ScoreOrderActivity with
 * the order under "MQ100-IIN" and clicks pay, with no password step. Whether enough points exist
 * depends on cash orders already marked PAID at the same merchant. Each test waits until both the
 * backend status and the shown result layout have settled.
 */
package newzealand.calmevia.ui;

import static newzealand.calmevia.ui.PayTests.click;
import static newzealand.calmevia.ui.PayTests.order;
import static newzealand.calmevia.ui.PayTests.text;
import static newzealand.calmevia.ui.PayTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.calmevia.http.HttpApiCatchMiV;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScoreOrderActivityTest {

	private HttpApiCatchMiV http;
	private ScoreOrderActivity a;

	@Before
	public void setUp() throws Exception {
		http = PayTests.signIn();
	}

	private void pay(String id) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScoreOrderActivity.class);
		intent.putExtra("MQ100-IIN", order(http, id));
		a = Robolectric.buildActivity(ScoreOrderActivity.class, intent).setup().get();
		// click idles once, but the payment finishes in the background, so each test waits with
		// waitFor.
		click(a, R.id.purchase_pay_btn);
	}

	@Test
	public void enoughPointsPay() throws Exception {
		// a paid cash order at the same merchant earns its 20 points
		http.sendOrderState("4001", "PAID");
		// The result text is expected to contain 15 after the points payment for order 4002.
		pay("4002");
		waitFor(() -> "PAID".equals(order(http, "4002").getStatus())
				&& a.findViewById(R.id.pay_after_lay_success).getVisibility() == View.VISIBLE);
		assertTrue(text(a, R.id.purchase_success_result_txt).contains("15"));
	}

	@Test
	public void tooFewPointsFail() throws Exception {
		// No cash order was paid first, so order 2002 has no points behind it.
		pay("2002");
		// The test waits for both the failed layout and the credit-order-finished broadcast,
		// because they may arrive on different looper passes.
		waitFor(() -> a.findViewById(R.id.pay_after_lay_failed).getVisibility() == View.VISIBLE
				&& shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
						.anyMatch(i -> "broad_credit_order_finished".equals(i.getAction())));
		assertEquals(a.getString(R.string.score_no_enough_txt), text(a, R.id.purchase_state_cancel_toast_txt));
		// the FAILED report leaves the order to be offered again
		assertEquals("PENDING", order(http, "2002").getStatus());
	}
}
