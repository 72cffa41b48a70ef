/*
 * Tests of the screen that changes the purchase password. Digits are typed on the shuffled keypad
 * through PayTests, and each rule is read back from the toast a save shows. Every test starts with
 * billing id "B0001" and stored password "1234". One save is checked against the rules in order:
 * old password empty, new empty, repeat empty, new and repeat differ, old password wrong, new same
 * as old, success. Three wrong old passwords clear the billing id and open AttachCardActivity.
 */
package newzealand.calmevia.ui;

import static newzealand.calmevia.ui.PayTests.click;
import static newzealand.calmevia.ui.PayTests.toast;
import static newzealand.calmevia.ui.PayTests.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.calmevia.database.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ModifyPassWordActivityTest {

	private ModifyPassWordActivity a;

	@Before
	public void setUp() {
		// Preferences are written before the activity is built, so the screen sees this card and
		// this password.
		Preferences.putBillingId("B0001");
		Preferences.putPurchasePassword("1234");
		a = Robolectric.buildActivity(ModifyPassWordActivity.class).setup().get();
	}

	/**
	 * click idles the main looper, so the toast from the save exists by the time toast() reads its
	 * first line.
	 */
	private String save() {
		click(a, R.id.save_btn);
		return toast();
	}

	/** the second line of the latest two-line toast */
	private String secondLine() {
		// Wrong-password toasts have two lines, and the second line tells how many tries are left.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_two)).getText().toString();
	}

	@Test
	public void eachRuleShowsItsToastThenValidChangeIsStored() throws Exception {
		assertEquals(a.getString(R.string.set_password_not_complete_toast_txt), save());
		type(a, R.id.one, "1111");
		assertEquals(a.getString(R.string.set_password_new_not_complete_toast_txt), save());
		type(a, R.id.new_one, "5678");
		assertEquals(a.getString(R.string.set_password_repeat_new_not_complete_toast_txt), save());
		type(a, R.id.repeat_one, "5679");
		assertEquals(a.getString(R.string.modify_password_no_same_as_new_repeat_toast_txt), save());
		type(a, R.id.repeat_one, "5678");
		// "1111" is not the stored "1234", so this is the first wrong try and the second line
		// reads after_2, meaning two tries left.
		assertEquals(a.getString(R.string.modify_password_wrong_before_txt), save());
		assertEquals(a.getString(R.string.modify_password_wrong_after_2_txt), secondLine());
		// Old, new and repeat all "1234" pass every earlier rule but hit "same as old".
		type(a, R.id.one, "1234");
		type(a, R.id.new_one, "1234");
		type(a, R.id.repeat_one, "1234");
		assertEquals(a.getString(R.string.modify_password_same_as_old_toast_txt), save());
		type(a, R.id.new_one, "4321");
		type(a, R.id.repeat_one, "4321");
		assertEquals(a.getString(R.string.modify_password_success_toast_txt), save());
		// A successful save writes the new password to Preferences and closes the screen.
		assertEquals("4321", Preferences.getPurchasePassword());
		assertTrue(a.isFinishing());
	}

	@Test
	public void thirdWrongPasswordClearsCardAndOpensAttachCard() throws Exception {
		type(a, R.id.one, "1111");
		type(a, R.id.new_one, "5678");
		type(a, R.id.repeat_one, "5678");
		// The same wrong old password is saved three times, and the second line counts down
		// after_2, after_1, then no chance.
		save();
		assertEquals(a.getString(R.string.modify_password_wrong_after_2_txt), secondLine());
		save();
		assertEquals(a.getString(R.string.modify_password_wrong_after_1_txt), secondLine());
		save();
		assertEquals(a.getString(R.string.modify_password_wrong_no_chance_toast_after_txt), secondLine());
		assertEquals("", Preferences.getBillingId());
		assertEquals(AttachCardActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}
}
