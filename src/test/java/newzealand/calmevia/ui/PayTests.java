/*
 * Helpers shared by the payment, card and history-style tests. signIn starts the stub server and
 * logs a user in. order turns that user's pending-order JSON into an Order. type drives an
 * activity's keypad popup. click, idle and waitFor pump the main looper so that posted and async
 * results land. toast and text read back what the screen shows.
 */
package newzealand.calmevia.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.RuntimeEnvironment;

import com.calmevia.TestServer;
import com.calmevia.entity.Order;
import com.calmevia.http.HttpApiCatchMiV;
import com.calmevia.util.JsonUtil;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.robolectric.shadows.ShadowToast;

/** Shared steps of the payment and card tests. */
class PayTests {

	/**
	 * type matches these buttons by their label, not by position, because the keypad shows its
	 * digits in shuffled order.
	 */
	private static final int[] KEYS = { R.id.keyboard_btn0, R.id.keyboard_btn1, R.id.keyboard_btn2,
			R.id.keyboard_btn3, R.id.keyboard_btn4, R.id.keyboard_btn5, R.id.keyboard_btn6,
			R.id.keyboard_btn7, R.id.keyboard_btn8, R.id.keyboard_btn9 };

	/** Starts the stub server and signs a user in; the backend calls then act for that user. */
	static HttpApiCatchMiV signIn() throws Exception {
		// The stub server must be running before the login call, since every later backend call
		// goes to it as this signed-in user.
		TestServer.start();
		HttpApiCatchMiV http = new HttpApiCatchMiV(RuntimeEnvironment.getApplication(), "test-device");
		http.login("test-device", "facebook", "pay-user", "Pay Tester");
		return http;
	}

	static Order order(HttpApiCatchMiV http, String id) throws Exception {
		// getPendingState returns the order as JSON for the signed-in user, and JsonUtil parses it
		// into the Order that screens take as an extra.
		return JsonUtil.getOrder(http.getPendingState(id));
	}

	/** Focuses the row's first box and presses the digits on the screen's shuffled keypad. */
	static void type(Activity a, int firstBoxId, String digits) throws Exception {
		EditText first = (EditText) a.findViewById(firstBoxId);
		first.performClick();
		first.requestFocus();
		// The keypad popup is read from the private field keyboardPopup; getDeclaredField looks
		// only at the activity's own class, so a missing field throws NoSuchFieldException.
		Field f = a.getClass().getDeclaredField("keyboardPopup");
		f.setAccessible(true);
		View keys = ((PopupWindow) f.get(a)).getContentView();
		// For each digit the loop presses the first key whose label matches; a character with no
		// matching key is skipped without error.
		for (char c : digits.toCharArray()) {
			for (int id : KEYS) {
				Button key = (Button) keys.findViewById(id);
				if (key.getText().toString().equals(String.valueOf(c))) {
					key.performClick();
					break;
				}
			}
		}
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Idling after the click runs whatever the click posted, such as toasts or started
		// screens, before the caller asserts.
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the async tasks bring the condition about. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		// The loop polls every 20 ms for up to 20 seconds and idles the main looper each pass, so
		// results that background work posts back get handled; an exception from the condition
		// stops the wait at once.
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			idle();
			if (condition.call()) {
				return;
			}
		}
		throw new AssertionError("timed out");
	}

	/** The text of the latest toast, the first line of a MyToast too. */
	static String toast() {
		Toast t = ShadowToast.getLatestToast();
		// A toast with a custom view has its first line in toast_one; a toast without a view falls
		// back to its plain text.
		if (t != null && t.getView() != null) {
			return ((TextView) t.getView().findViewById(R.id.toast_one)).getText().toString();
		}
		return ShadowToast.getTextOfLatestToast();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
