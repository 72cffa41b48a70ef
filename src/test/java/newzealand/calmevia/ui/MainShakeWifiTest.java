/*
 * Robolectric tests of the main screen, the shake dialog and the Wi-Fi connect screen, run against
 * shadow Wi-Fi, clipboard and activity-start services. The network on offer lives in static fields
 * of SignalReceiver, and the screens read it from there. knowCafe sets the shadow WifiManager
 * state that MainActivity and ConnectWifiActivity read back as "not known", "known but not
 * connected" or "connected". Each test builds an activity with setup(), clicks its views, and then
 * checks either the queued start intent or the drawable resource the icon shows.
 */
package newzealand.calmevia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmevia.constants.Constants;
import com.calmevia.entity.RenreRoIndex;
import com.calmevia.receiver.SignalReceiver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWifiInfo;

import newzealand.calmevia.ui.user.UserActivity;
import newzealand.calmevia.ui.user.UserSetActivity;
import newzealand.calmevia.wifiUtil.WIfiConnectUtil;

@RunWith(RobolectricTestRunner.class)
public class MainShakeWifiTest {

	/**
	 * The SignalReceiver fields are static, so a value set by one test would still be there in the
	 * next test run in the same JVM; blanking them makes every test start with no network on
	 * offer.
	 */
	@Before
	public void clearSignal() {
		SignalReceiver.wifiName = "";
		SignalReceiver.wifiSecret = "";
		SignalReceiver.wifiType = "";
		SignalReceiver.wifiHomePageUrl = "";
	}

	/**
	 * Each call takes the next intent off the shadow's queue of started activities, so repeated
	 * calls see the starts in the order they happened; if nothing was started, the null intent
	 * throws a NullPointerException.
	 */
	private static String startedClass(Activity a) {
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	/**
	 * getCreatedFromResId gives the resource id the drawable was inflated from, so the shown icon
	 * can be compared with R.drawable constants.
	 */
	private static int shownResId(ImageView img) {
		return shadowOf(img.getDrawable()).getCreatedFromResId();
	}

	/** Network "Cafe" known to the context's WifiManager, connected to it or to another one. */
	private static WifiManager knowCafe(Context c, boolean connected) {
		// Every call adds one more configured network, and the shadow connection info is replaced
		// each time, so calling it again only moves the state between "known" and "connected".
		WifiManager wm = (WifiManager) c.getSystemService(Context.WIFI_SERVICE);
		wm.setWifiEnabled(true);
		WifiConfiguration conf = new WifiConfiguration();
		// WifiConfiguration keeps the SSID wrapped in double quotes, while the connection info
		// below takes the bare name.
		conf.SSID = "\"Cafe\"";
		wm.addNetwork(conf);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setMacAddress("02:00:00:00:00:01");
		// When connected is false, the current SSID is "Other", so Cafe is configured but not
		// current, which is state 0 in wifiStateIsMinusOneZeroOrOne.
		shadowOf(info).setSSID(connected ? "Cafe" : "Other");
		shadowOf(wm).setConnectionInfo(info);
		return wm;
	}

	@Test
	public void mainShowsWifiIconAndButtonsOpenPromotionsProfileSettings() {
		// With no offer and no known network, the icon is main_no_wifi_exist. A positive screen
		// width shows that setup filled the static mScreenAgent.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ImageView icon = (ImageView) main.findViewById(R.id.main_phone_shake_stop_img);
		assertEquals(R.drawable.main_no_wifi_exist, shownResId(icon));
		assertTrue(MainActivity.mScreenAgent.getScreenWidth() > 0);

		// Each click queues one start, and startedClass takes them off the queue in order, so the
		// three asserts check promotions, profile and settings in turn.
		main.findViewById(R.id.main_interactive_list_btn).performClick();
		assertEquals(PromotionsListActivity.class.getName(), startedClass(main));
		main.findViewById(R.id.main_per_space_btn).performClick();
		assertEquals(UserActivity.class.getName(), startedClass(main));
		main.findViewById(R.id.main_set_btn).performClick();
		assertEquals(UserSetActivity.class.getName(), startedClass(main));
	}

	@Test
	public void leavingMainStopsItAsAndroidDoes() {
		List<String> events = new ArrayList<>();
		// The callbacks are registered on the application, so they record the framework's
		// lifecycle order for the activity built below.
		RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			public void onActivityCreated(Activity a, Bundle b) { }
			public void onActivityStarted(Activity a) { }
			public void onActivityResumed(Activity a) { }
			public void onActivityPaused(Activity a) { events.add("paused"); }
			public void onActivityStopped(Activity a) { events.add("stopped"); }
			public void onActivitySaveInstanceState(Activity a, Bundle b) { }
			public void onActivityDestroyed(Activity a) { }
		});
		Robolectric.buildActivity(MainActivity.class).setup().pause().stop();
		assertEquals(Arrays.asList("paused", "stopped"), events);
	}

	@Test
	public void mainIconFollowsOfferedNetworkState() {
		// The offer is set before setup, but the icon still shows "no Wi-Fi" because the
		// WifiManager does not know Cafe yet.
		SignalReceiver.wifiName = "Cafe";
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		ImageView icon = (ImageView) c.get().findViewById(R.id.main_phone_shake_stop_img);
		assertEquals(R.drawable.main_no_wifi_exist, shownResId(icon));
		knowCafe(c.get(), false);
		// pause() then resume() makes the activity read the Wi-Fi state again, so the icon moves
		// through the -1, 0 and 1 states one by one.
		c.pause().resume();
		assertEquals(R.drawable.main_wifi_unconncted_img, shownResId(icon));
		knowCafe(c.get(), true);
		c.pause().resume();
		assertEquals(R.drawable.main_wifi_connncted_img, shownResId(icon));
	}

	@Test
	public void shakeWithoutOfferShowsNoSignalScreenThatClosesItself() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// With the fields blanked in clearSignal, the shake starts the search dialog instead of
		// the connect screen.
		main.findViewById(R.id.main_shake_phone_lay).performClick();
		Intent shake = shadowOf(main).getNextStartedActivity();
		assertEquals(SearchSignalDlgActivity.class.getName(), shake.getComponent().getClassName());

		SearchSignalDlgActivity dlg = Robolectric.buildActivity(SearchSignalDlgActivity.class, shake).setup().get();
		// The dialog's whole content is one TextView, the first child of android.R.id.content.
		TextView shown = (TextView) ((ViewGroup) dlg.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(dlg.getString(R.string.shake_no_signal_toast_txt), shown.getText().toString());
		assertFalse(dlg.isFinishing());
		// The test waits in real time, one second longer than SHAKE_DELAY_DISAPPEAR, and then
		// expects the dialog to be finishing with no further screen started.
		Thread.sleep(Constants.SHAKE_DELAY_DISAPPEAR + 1000);
		assertTrue(dlg.isFinishing());
		assertNull(shadowOf(dlg).getNextStartedActivity());
	}

	@Test
	public void shakeWithOfferOpensConnectScreenWithNetworkName() {
		// With an offer present, the dialog finishes during setup and forwards the offer,
		// including the login fields, to ConnectWifiActivity.
		SignalReceiver.wifiName = "Cafe";
		SignalReceiver.wifiSecret = "s3cret";
		SignalReceiver.wifiLoginUsername = "guest";
		SignalReceiver.wifiLoginPassword = "guest-pw";
		SearchSignalDlgActivity dlg = Robolectric.buildActivity(SearchSignalDlgActivity.class).setup().get();
		assertTrue(dlg.isFinishing());
		Intent offer = shadowOf(dlg).getNextStartedActivity();
		assertEquals(ConnectWifiActivity.class.getName(), offer.getComponent().getClassName());
		// The offer travels as a Serializable RenreRoIndex under the extra key "MQ100-IIL", the
		// same key the next test fills in by hand.
		RenreRoIndex index = (RenreRoIndex) offer.getSerializableExtra("MQ100-IIL");
		assertEquals("guest", index.getWifiLoginUsername());
		assertEquals("guest-pw", index.getWifiLoginPassword());

		ConnectWifiActivity wifi = Robolectric.buildActivity(ConnectWifiActivity.class, offer).setup().get();
		assertEquals("Cafe", ((TextView) wifi.findViewById(R.id.wifi_name_txt)).getText().toString());
	}

	@Test
	public void connectTurnsWifiOnAddsNetworkAndCopiesSecret() {
		RenreRoIndex index = new RenreRoIndex();
		index.setWifiName("Cafe");
		index.setWifiSecret("s3cret");
		index.setWifiType("PASSWORD");
		Intent intent = new Intent().putExtra("MQ100-IIL", index);
		ConnectWifiActivity wifi = Robolectric.buildActivity(ConnectWifiActivity.class, intent).setup().get();
		// The clipboard starts empty, so the "s3cret" read after the click can only have come from
		// the connect button.
		assertEquals("", WIfiConnectUtil.paste(wifi));
		WifiManager wm = (WifiManager) wifi.getSystemService(Context.WIFI_SERVICE);
		// Wi-Fi is turned off first, so the assert after the click shows that the click turns it
		// back on.
		wm.setWifiEnabled(false);
		TextView state = (TextView) wifi.findViewById(R.id.connect_state_txt);

		wifi.findViewById(R.id.btn_connect_wifi).performClick();
		assertTrue(wm.isWifiEnabled());
		// This test adds only one network, so index 0 is the one the click created.
		WifiConfiguration added = wm.getConfiguredNetworks().get(0);
		assertEquals("\"Cafe\"", added.SSID);
		// The pre-shared key is quoted like the SSID, so "s3cret" is stored as "\"s3cret\"".
		assertEquals("\"s3cret\"", added.preSharedKey);
		ClipboardManager clip = (ClipboardManager) wifi.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("s3cret", clip.getText().toString());
		assertEquals("s3cret", WIfiConnectUtil.paste(wifi));
		assertEquals(wifi.getString(R.string.connectting), state.getText().toString());

		// the network comes up
		knowCafe(wifi, true);
		wifi.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
		// sendBroadcast only queues delivery; idling the main looper lets the activity's receiver
		// run before the status text is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(wifi.getString(R.string.connectted), state.getText().toString());
		assertTrue(ConnectWifiActivity.mWifiIsConnected);
	}

	@Test
	public void wifiStateIsMinusOneZeroOrOne() {
		Context c = RuntimeEnvironment.getApplication();
		WifiManager wm = (WifiManager) c.getSystemService(Context.WIFI_SERVICE);
		// The results are -1 when Cafe is not configured or Wi-Fi is off, 0 when it is configured
		// but another SSID is current, and 1 when it is current.
		assertEquals(-1, ConnectWifiActivity.checkSetLayByWifiState("Cafe", c));
		knowCafe(c, false);
		assertEquals(0, ConnectWifiActivity.checkSetLayByWifiState("Cafe", c));
		knowCafe(c, true);
		assertEquals(1, ConnectWifiActivity.checkSetLayByWifiState("Cafe", c));
		// Turning Wi-Fi off brings the result back to -1, even though Cafe is still configured and
		// connected.
		wm.setWifiEnabled(false);
		assertEquals(-1, ConnectWifiActivity.checkSetLayByWifiState("Cafe", c));
	}
}
