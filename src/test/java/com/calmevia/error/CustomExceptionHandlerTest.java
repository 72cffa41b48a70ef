/*
 * Checks the log files that CustomExceptionHandler writes under UCubeLogPath. read returns a
 * file's text, or an empty string when the file does not exist, and clear deletes the three log
 * files so each test sees only its own lines. One test follows an activity start and a sign-in
 * into the general log and the data log. The other passes a crash straight to uncaughtException
 * and checks that it is reported and then handed on to the previous default handler.
 */
package com.calmevia.error;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.AsyncTask;
import android.os.Environment;

import com.calmevia.TestServer;
import com.calmevia.asynctask.LoginAsynTask;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import newzealand.calmevia.ui.user.AboutActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Diagnostic logs and crash reports written to the log folder. */
@RunWith(RobolectricTestRunner.class)
public class CustomExceptionHandlerTest {

	private static String read(String name) throws Exception {
		File f = new File(CustomExceptionHandler.UCubeLogPath, name);
		return f.exists() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : "";
	}

	private static void clear() {
		for (String name : new String[] { CustomExceptionHandler.UCUBE_LOG_TXT,
				CustomExceptionHandler.UCUBE_DATA_LOG_TXT, CustomExceptionHandler.UCUBE_ERROR_LOG_TXT }) {
			new File(CustomExceptionHandler.UCubeLogPath, name).delete();
		}
	}

	@Test
	public void signInAndActivityStartAreLogged() throws Exception {
		TestServer.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		new CustomExceptionHandler(RuntimeEnvironment.getApplication());
		// Clearing after the handler is built removes lines left over from earlier tests.
		clear();
		AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertTrue(read("UCubeLog.txt").contains(AboutActivity.class.getName() + ":\n________:onCreate..."));

		new LoginAsynTask(activity, "", "dev-1", "facebook", "fb-log", "Wiremu", json -> { })
				.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
		// Polls up to 100 times at 50 ms, about 5 seconds, idling the main looper on each pass so
		// the task's completion on the main thread can run and write the data log.
		for (int i = 0; i < 100 && !read("UCubeDataLog.txt").contains("Wiremu"); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		String line = "username:Wiremu,device:dev-1,platform:facebook,uid:fb-log";
		assertTrue(read("UCubeLog.txt").contains(line));
		assertTrue(read("UCubeDataLog.txt").contains(line));
		// kept in the app's own folder, not the shared one
		assertFalse(new File(Environment.getExternalStorageDirectory(), "UCubeDataLog.txt").exists());
	}

	@Test
	public void crashIsReportedThenPassedOn() throws Exception {
		Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		Throwable[] passedOn = new Throwable[1];
		// A recorder is installed as the default handler before the handler under test is built;
		// assertSame then proves that the very same Throwable reaches it.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn[0] = e);
		try {
			CustomExceptionHandler handler = new CustomExceptionHandler(RuntimeEnvironment.getApplication());
			clear();
			RuntimeException crash = new RuntimeException("card reader gone");
			handler.uncaughtException(Thread.currentThread(), crash);
			assertSame(crash, passedOn[0]);
			for (String name : new String[] { "UCubeErrorLog.txt", "UCubeLog.txt" }) {
				String report = read(name);
				assertTrue(report.contains("uncaughtException"));
				assertTrue(report.contains("Android Model is"));
				assertTrue(report.contains(RuntimeEnvironment.getApplication().getClass().getName()));
				assertTrue(report.contains("card reader gone"));
			}
		} finally {
			// Restores the JVM-wide default handler so later tests are not routed into the
			// recorder.
			Thread.setDefaultUncaughtExceptionHandler(previous);
		}
	}
}
