/*
 * Drives UserSetActivity, UserActivity and AboutActivity under Robolectric against a TestServer
 * started before each test, with signedIn writing the login preferences a finished sign-in would
 * leave. Menu checks click an entry and read the class of the intent it started. Update checks ask
 * the server for a version and follow its dialog to an install intent or a toast. Sign-out checks
 * confirm through the dialog and then read the cleared preferences. Results of background work are
 * awaited with HistoryTest.waitFor.
 */
package newzealand.calmevia.ui.user;

import static newzealand.calmevia.ui.history.HistoryTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmevia.TestServer;
import com.calmevia.database.Preferences;
import com.calmevia.entity.Version;
import com.cyreTro.widget.Update;

import java.io.File;

import newzealand.calmevia.ui.AttachCardActivity;
import newzealand.calmevia.ui.ModifyPassWordActivity;
import newzealand.calmevia.ui.R;
import newzealand.calmevia.ui.ShowAttachCardActivity;
import newzealand.calmevia.ui.history.PurchaseHistoryTabActivity;
import newzealand.calmevia.ui.history.ScoreListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings, profile and About. */
@RunWith(RobolectricTestRunner.class)
public class UserSetActivityTest {

	/**
	 * HTTP base of the test server, used for the file URLs handed to Update and to the profile
	 * head.
	 */
	private String base;

	@Before
	public void setUp() throws Exception {
		base = TestServer.start().httpBase();
	}

	private static void signedIn(String platform) {
		Preferences.putPlatform(platform);
		Preferences.putPlatformId("uid-7");
		Preferences.putUserName("Hana");
		Preferences.putUserHead("");
	}

	/**
	 * Consumes the started intent, so consecutive calls each see only their own click's intent; a
	 * click that starts nothing makes getComponent throw on null.
	 */
	private static String next(Activity a, int viewId) {
		a.findViewById(viewId).performClick();
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	/**
	 * Reads the bitmap's colour at (1, 1) so an icon can be recognised by what it draws; a
	 * drawable that is not a BitmapDrawable fails the cast.
	 */
	private static int pixel(ImageView iv) {
		return ((BitmapDrawable) iv.getDrawable()).getBitmap().getPixel(1, 1);
	}

	@Test
	public void settingsShowUserAndVersionAndOpenEachEntry() {
		signedIn("facebook");
		ActivityController<UserSetActivity> c = Robolectric.buildActivity(UserSetActivity.class).setup();
		UserSetActivity a = c.get();
		assertEquals("Hana", ((TextView) a.findViewById(R.id.more_user_name)).getText().toString());
		// The facebook icon is identified by this pixel colour, not by a resource id.
		assertEquals(0xFF3B5998, pixel((ImageView) a.findViewById(R.id.img_3rdIcon)));
		// Read from the package's version name, which sameVersionSaysThereIsNoUpdate changes to
		// 1.1.
		assertEquals("1.0", ((TextView) a.findViewById(R.id.userset_version_txt)).getText().toString());
		// no purchase password yet
		assertEquals(View.GONE, a.findViewById(R.id.bt_modify_password).getVisibility());

		// Without a billing id the card entry opens AttachCardActivity; storing one switches the
		// next click to ShowAttachCardActivity, so the choice is made at click time, not at
		// creation.
		assertEquals(AttachCardActivity.class.getName(), next(a, R.id.credit_card));
		Preferences.putBillingId("bill-1");
		assertEquals(ShowAttachCardActivity.class.getName(), next(a, R.id.credit_card));
		assertEquals(PurchaseHistoryTabActivity.class.getName(), next(a, R.id.history));
		assertEquals(ScoreListActivity.class.getName(), next(a, R.id.credit_scores));
		assertEquals(AboutActivity.class.getName(), next(a, R.id.userset_btn_about));

		Preferences.putPurchasePassword("1234");
		// The modify-password button's visibility is decided again when the screen resumes, so a
		// pause and resume picks up the new password.
		c.pause().resume();
		assertEquals(View.VISIBLE, a.findViewById(R.id.bt_modify_password).getVisibility());
		assertEquals(ModifyPassWordActivity.class.getName(), next(a, R.id.bt_modify_password));
	}

	@Test
	public void newerVersionIsOfferedAndDownloadedForTheInstaller() throws Exception {
		UserSetActivity a = Robolectric.buildActivity(UserSetActivity.class).setup().get();
		a.findViewById(R.id.userset_btn_version).performClick();
		// The version check answers in the background, so the test waits for the dialog.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("A new version is ready.", shadowOf(d).getMessage().toString());
		assertEquals("Later", d.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());

		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// peek leaves the intent queued, so the getNextStartedActivity below still returns it once
		// the download has finished.
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent install = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The install intent points at the downloaded package file, which must be non-empty.
		assertTrue(new File(install.getData().getPath()).length() > 0);
	}

	@Test
	public void sameVersionSaysThereIsNoUpdate() throws Exception {
		// Raising the package's version name to 1.1 before the screen is built makes the server's
		// version no longer count as newer.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo("newzealand.calmevia.ui").versionName = "1.1";
		UserSetActivity a = Robolectric.buildActivity(UserSetActivity.class).setup().get();
		a.findViewById(R.id.userset_btn_version).performClick();
		waitFor(() -> "You have the latest version".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void forcedUpdatesSecondButtonClosesTheScreen() {
		UserSetActivity a = Robolectric.buildActivity(UserSetActivity.class).setup().get();
		Version v = new Version();
		v.setUrl(base + "/files/backend-update.apk");
		// A forced update shows its dialog straight from the constructor, which is why the latest
		// dialog can be read right after.
		new Update(a, v, true);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Exit", d.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Idling lets any finish posted from the button's handler run before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());
	}

	@Test
	public void signOutAsksThenClearsLoginCardAndTokensAndOpensLogin() throws Exception {
		signedIn("twitter");
		Preferences.putBillingId("bill-1");
		Preferences.putCardNumber("4111********1111");
		Preferences.putPurchasePassword("1234");
		Preferences.putJimiAccessToken("tok");
		UserSetActivity a = Robolectric.buildActivity(UserSetActivity.class).setup().get();

		a.findViewById(R.id.btn_signout).performClick();
		// Cancelling leaves the login untouched.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertEquals("uid-7", Preferences.getPlatformId());

		a.findViewById(R.id.btn_signout).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> a.isFinishing());
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertEquals("", Preferences.getPlatformId());
		assertEquals("", Preferences.getPlatform());
		assertEquals("", Preferences.getBillingId());
		assertEquals("", Preferences.getCardNumber());
		assertEquals("", Preferences.getPurchasePassword());
		assertEquals("", Preferences.getJimiAccessToken());
	}

	@Test
	public void weiboSignOutEndsTheSessionThenClearsTheLogin() throws Exception {
		signedIn("weibo");
		// A Weibo cookie is set first so that its removal on sign-out can be seen.
		CookieManager.getInstance().setCookie("https://api.weibo.com", "SUB=session");
		UserSetActivity a = Robolectric.buildActivity(UserSetActivity.class).setup().get();
		a.findViewById(R.id.btn_signout).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> a.isFinishing());
		assertEquals("", Preferences.getPlatformId());
		// the web session's cookies went with it
		assertEquals(null, CookieManager.getInstance().getCookie("https://api.weibo.com"));
	}

	@Test
	public void profileShowsNameIconAndHeadAndAboutShowsVersion() throws Exception {
		signedIn("t.qq");
		Preferences.putUserHead(base + "/files/backend-logo.png");
		UserActivity u = Robolectric.buildActivity(UserActivity.class).setup().get();
		assertEquals("Hana", ((TextView) u.findViewById(R.id.username)).getText().toString());
		// getCreatedFromResId tells which drawable resource the platform image was made from; t.qq
		// maps to login_tencent_icon.
		assertEquals(R.drawable.login_tencent_icon,
				shadowOf(((ImageView) u.findViewById(R.id.user_platform_img)).getDrawable()).getCreatedFromResId());
		final ImageView head = (ImageView) u.findViewById(R.id.user_head_img);
		// the 48 px head from the server replaces the 96 px default
		waitFor(() -> ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == 48);

		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals("1.0", ((TextView) about.findViewById(R.id.about_version_name)).getText().toString());
	}
}
