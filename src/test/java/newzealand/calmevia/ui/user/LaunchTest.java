/*
 * Checks under Robolectric that the running Application is App with a non-empty stored UUID, that
 * the package's launch intent resolves to LoginActivity, and that building LoginActivity from that
 * same intent shows all four sign-in buttons.
 */
package newzealand.calmevia.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.calmevia.app.App;
import com.calmevia.database.Preferences;

import newzealand.calmevia.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start: App, then the manifest's launcher activity with its sign-in buttons. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void launcherShowsTheFourSignInButtons() {
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof App);
		assertTrue(Preferences.getUUID().length() > 0);
		// The launch intent comes from the manifest's launcher entry; with no such entry it would
		// be null, and getComponent would throw before the class-name check.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
		for (int id : new int[] { R.id.facebooklogin, R.id.twitterlogin, R.id.weibologin, R.id.tencent_weibologin }) {
			assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
		}
	}
}
