/*
 * Tests of the cash order screen against the stub backend, with billing id, card number and
 * purchase password "1234" seeded. Paying goes from the order screen to
 * PurchasePasswordInputActivity, and that screen's result code comes back to the order screen. The
 * outcome depends on the static approval switch in HttpTransportSE. Each test checks the order
 * status on the backend, the broadcasts sent and which result layout is shown.
 */
package newzealand.calmevia.ui;

import static newzealand.calmevia.ui.PayTests.click;
import static newzealand.calmevia.ui.PayTests.order;
import static newzealand.calmevia.ui.PayTests.text;
import static newzealand.calmevia.ui.PayTests.toast;
import static newzealand.calmevia.ui.PayTests.type;
import static newzealand.calmevia.ui.PayTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.calmevia.database.Preferences;
import com.calmevia.http.HttpApiCatchMiV;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ksoap2.transport.HttpTransportSE;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PurchaseActivityTest {

	private HttpApiCatchMiV http;
	private PurchaseActivity a;

	@Before
	public void setUp() throws Exception {
		// Every test signs in again, so the orders it reads belong to the stub's pay user.
		http = PayTests.signIn();
		Preferences.putBillingId("B0001");
		Preferences.putCardNumber("4111********1111");
		Preferences.putPurchasePassword("1234");
	}

	@After
	public void declineAgain() {
		HttpTransportSE.setApproved(false);
	}

	private void open(String id) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PurchaseActivity.class);
		// The order is handed over as an extra under "MQ100-IIN", the same key
		// ScoreOrderActivityTest uses.
		intent.putExtra("MQ100-IIN", order(http, id));
		a = Robolectric.buildActivity(PurchaseActivity.class, intent).setup().get();
	}

	/** Pay, then the purchase password on its screen, whose result goes back to the order screen. */
	private void payWithPassword(String password) throws Exception {
		payWithPassword(R.id.purchase_pay_btn, password);
	}

	private void payWithPassword(int button, String password) throws Exception {
		click(a, button);
		// The pay button starts the password screen for a result, and that same intent is used to
		// build it.
		Intent intent = shadowOf(a).getNextStartedActivityForResult().intent;
		PurchasePasswordInputActivity p = Robolectric.buildActivity(PurchasePasswordInputActivity.class, intent).setup().get();
		type(p, R.id.one, password);
		click(p, R.id.purchase_password_confirm_btn);
		assertTrue(p.isFinishing());
		// The password screen's result code is handed back to the order screen as the framework
		// would; the data intent is null, so only the code matters.
		shadowOf(a).receiveResult(intent, shadowOf(p).getResultCode(), null);
	}

	private String status(String id) throws Exception {
		return order(http, id).getStatus();
	}

	private boolean broadcast(String action) {
		// This checks every broadcast sent since the test started, not only the latest one.
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (action.equals(i.getAction())) {
				return true;
			}
		}
		return false;
	}

	private boolean shown(int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void payWithoutCardOpensAttachCard() throws Exception {
		// An empty billing id counts as no card attached.
		Preferences.putBillingId("");
		open("1001");
		click(a, R.id.purchase_pay_btn);
		assertEquals(a.getString(R.string.purchase_no_card_attach_toast_txt), toast());
		assertEquals(AttachCardActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void approvedPaymentShowsAmountAndPointsAndReportsPaid() throws Exception {
		HttpTransportSE.setApproved(true);
		open("1001");
		payWithPassword("1234");
		waitFor(() -> "PAID".equals(status("1001")) && broadcast("broad_cash_order_finished"));
		assertTrue(shown(R.id.pay_after_lay_success));
		String result = text(a, R.id.purchase_success_result_txt);
		// For order 1001 the stub expects the paid amount 12.50NZD and 13 points in the result
		// text.
		assertTrue(result, result.contains("12.50NZD") && result.contains("13"));
	}

	@Test
	public void declinedPaymentShowsFailureThenTryAgainPays() throws Exception {
		// Approval is still off here, so the payment is declined and the order stays PENDING.
		open("1002");
		payWithPassword("1234");
		waitFor(() -> shown(R.id.pay_after_lay_failed) && broadcast("broad_cash_order_finished"));
		assertTrue(shown(R.id.purchase_try_agin_btn));
		assertEquals("PENDING", status("1002"));

		HttpTransportSE.setApproved(true);
		// Try-again starts the password screen the same way the pay button does.
		payWithPassword(R.id.purchase_try_agin_btn, "1234");
		waitFor(() -> "PAID".equals(status("1002")) && shown(R.id.pay_after_lay_success));
		// After the retry, the first credit row has id 1 and 8 points.
		JSONObject credit = new JSONObject(http.getScoreList(1)).getJSONArray("data").getJSONObject(0);
		assertEquals("1", credit.getString("id"));
		assertEquals("8", credit.getString("number"));
	}

	@Test
	public void cancelReportsCanceled() throws Exception {
		open("1003");
		click(a, R.id.purchase_cancel_btn);
		assertTrue(a.isFinishing());
		waitFor(() -> "CANCELED".equals(status("1003")));
	}

	@Test
	public void paidOrderClosesWithItsToast() throws Exception {
		open("1001");
		// The backend already has 1001 as PAID, so paying closes the screen with the "already
		// paid" toast.
		http.sendOrderState("1001", "PAID");
		payWithPassword("1234");
		waitFor(() -> a.isFinishing());
		assertEquals(a.getString(R.string.purchase_state_paid_toast_txt), toast());
	}

	@Test
	public void thirdWrongPasswordClearsCard() throws Exception {
		// The screen is built without an order intent, since only its own wrong-password count is
		// tested.
		PurchasePasswordInputActivity p = Robolectric.buildActivity(PurchasePasswordInputActivity.class).setup().get();
		type(p, R.id.one, "1111");
		click(p, R.id.purchase_password_confirm_btn);
		assertEquals("Wrong password. You have 2 tries left.", text(p, R.id.purchase_password_input_wrong_toast_txt));
		type(p, R.id.one, "2222");
		click(p, R.id.purchase_password_confirm_btn);
		assertEquals(p.getString(R.string.modify_password_wrong_before_txt) + p.getString(R.string.modify_password_wrong_after_1_txt),
				text(p, R.id.purchase_password_input_wrong_toast_txt));
		type(p, R.id.one, "3333");
		click(p, R.id.purchase_password_confirm_btn);
		// The third wrong password clears the billing id and swaps the input layout for the failed
		// layout; the screen itself stays open.
		assertEquals("", Preferences.getBillingId());
		assertEquals(View.VISIBLE, p.findViewById(R.id.purchase_password_input_failed_lay).getVisibility());
		assertEquals(View.GONE, p.findViewById(R.id.purchase_password_check_input_lay).getVisibility());
		assertTrue(!p.isFinishing());
	}
}
