/*
 * Drives AttachCardActivity with clicks and typed text through the PayTests helpers. One test
 * walks through the form's validation toasts field by field. The others fill in a valid Visa card,
 * continue to AttachPassWordActivity, feed its result back to the form and check what Preferences
 * keeps; the ksoap2 transport's approval is switched per test and reset to declined after each
 * one. ShowAttachCardActivity is then used to check how the stored card is shown, the replace
 * button and unbinding.
 */
package newzealand.calmevia.ui;

import static newzealand.calmevia.ui.PayTests.click;
import static newzealand.calmevia.ui.PayTests.toast;
import static newzealand.calmevia.ui.PayTests.type;
import static newzealand.calmevia.ui.PayTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.calmevia.database.Preferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ksoap2.transport.HttpTransportSE;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AttachCardActivityTest {

	@After
	public void declineAgain() {
		// HttpTransportSE approval is static, so each test starts declined unless it switches
		// approval on.
		HttpTransportSE.setApproved(false);
	}

	private AttachCardActivity a;

	/**
	 * Clicks attach and expects a validation failure: no screen is started, and the toast that was
	 * shown is returned.
	 */
	private String next() {
		click(a, R.id.attach_btn);
		assertNull(shadowOf(a).getNextStartedActivity());
		return toast();
	}

	@Test
	public void eachWrongEntryShowsItsToast() {
		a = Robolectric.buildActivity(AttachCardActivity.class).setup().get();
		// With Mastercard chosen, the number is refused; after Visa is chosen, the next missing
		// field, the name, is reported.
		click(a, R.id.mastercard_img);
		((EditText) a.findViewById(R.id.attach_card_no_et_txt)).setText("4111111111111111");
		assertEquals(a.getString(R.string.attach_wrong_mastercard_toast_txt), next());
		click(a, R.id.visa_img);
		assertEquals(a.getString(R.string.attach_no_name_on_card_toast_txt), next());
		((EditText) a.findViewById(R.id.attach_card_name_et_txt)).setText("Ann Smith");
		((Spinner) a.findViewById(R.id.attach_expiry_month_spr)).setSelection(3);
		assertEquals(a.getString(R.string.attach_no_date_expiry_on_card_toast_txt), next());
		((Spinner) a.findViewById(R.id.attach_expiry_year_spr)).setSelection(6);
		assertEquals(a.getString(R.string.attach_no_cvc2_on_card_toast_txt), next());
		((EditText) a.findViewById(R.id.attach_secret_code_et)).setText("123");
		// Every field is filled in except the contract-terms box, which is the last check before
		// submitting.
		assertEquals(a.getString(R.string.attach_no_degree_contract_terms), next());
	}

	/** Fills in a valid Visa card, sets password 1234 twice and waits for the gateway's answer. */
	private AttachPassWordActivity attach() throws Exception {
		a = Robolectric.buildActivity(AttachCardActivity.class).setup().get();
		((EditText) a.findViewById(R.id.attach_card_no_et_txt)).setText("4111111111111111");
		((EditText) a.findViewById(R.id.attach_card_name_et_txt)).setText("Ann Smith");
		((Spinner) a.findViewById(R.id.attach_expiry_month_spr)).setSelection(3);
		((Spinner) a.findViewById(R.id.attach_expiry_year_spr)).setSelection(6);
		((EditText) a.findViewById(R.id.attach_secret_code_et)).setText("123");
		((CheckBox) a.findViewById(R.id.contract_terms_check_box)).setChecked(true);
		click(a, R.id.attach_btn);
		// Valid input starts the password screen for a result. That screen is built from the same
		// intent, and its result code is fed back to the form, which then finishes.
		Intent intent = shadowOf(a).getNextStartedActivityForResult().intent;
		final AttachPassWordActivity p = Robolectric.buildActivity(AttachPassWordActivity.class, intent).setup().get();
		type(p, R.id.one, "1234");
		type(p, R.id.repeat_one, "1234");
		click(p, R.id.attach_btn);
		// The gateway answer arrives asynchronously, so the test polls until the password screen
		// finishes.
		waitFor(() -> p.isFinishing());
		shadowOf(a).receiveResult(intent, shadowOf(p).getResultCode(), null);
		assertTrue(a.isFinishing());
		return p;
	}

	@Test
	public void declinedCardIsNotStored() throws Exception {
		attach();
		assertEquals(a.getString(R.string.attach_card_asyntask_result_fail_toast), toast());
		assertEquals("", Preferences.getBillingId());
		assertEquals("", Preferences.getPurchasePassword());
	}

	@Test
	public void approvedCardIsStoredShownAndUnbound() throws Exception {
		HttpTransportSE.setApproved(true);
		attach();
		assertEquals(a.getString(R.string.attach_card_asyntask_result_success_toast), toast());
		// The stored card number keeps only the first and last four digits, so 4111111111111111 is
		// stored as 4111********1111.
		assertEquals(32, Preferences.getBillingId().length());
		assertEquals("4111********1111", Preferences.getCardNumber());
		assertEquals(0, Preferences.getCardType());
		assertEquals("1234", Preferences.getPurchasePassword());

		Activity s = Robolectric.buildActivity(ShowAttachCardActivity.class).setup().get();
		assertEquals("4111********1111", PayTests.text(s, R.id.card_no_txt));
		assertEquals(R.drawable.visa_check_on,
				shadowOf(((ImageView) s.findViewById(R.id.card_img)).getDrawable()).getCreatedFromResId());
		click(s, R.id.replace_card_btn);
		assertEquals(AttachCardActivity.class.getName(),
				shadowOf(s).getNextStartedActivity().getComponent().getClassName());

		s = Robolectric.buildActivity(ShowAttachCardActivity.class).setup().get();
		click(s, R.id.unbind_btn);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// Confirming the dialog's positive button unbinds the card. idle lets the queued work
		// finish before the test checks that the stored card is gone and the screen has closed.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		PayTests.idle();
		assertEquals("", Preferences.getBillingId());
		assertEquals("", Preferences.getCardNumber());
		assertEquals("", Preferences.getPurchasePassword());
		assertTrue(s.isFinishing());
	}
}
