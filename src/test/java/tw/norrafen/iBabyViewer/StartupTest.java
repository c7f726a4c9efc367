/*
 * Covers the app's entry and exit. It tests the splash screen's timed hand-over to VideoActivity,
 * the rooted-phone check, and the back-key exit that saves the camera store and drops all
 * connections. It also tests the update check against a local HTTP server. idleFor advances the
 * main looper's clock by a set time, so the tests can check the splash just before and just at its
 * delay. assertStartedVideo pops the next started intent and expects VideoActivity.
 */
package tw.norrafen.iBabyViewer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.mars.partial.CameraSet;
import com.mars.partial.DatabaseManager;
import com.mars.partial.DatabaseManagerV1;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Start-up, exit, update check. */
public class StartupTest extends AppTestBase {

	private static void idleFor(long ms) {
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static void assertStartedVideo(Activity from) {
		assertEquals(VideoActivity.class.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void splashShowsTheVersionThenHandsOverAndLaterLaunchesAreQuicker() throws Exception {
		// isFirstLaunch is a private static flag; setting it by reflection makes the first-launch
		// path run no matter what earlier tests in the same JVM left in it.
		Field first = SplashScreenActivity.class.getDeclaredField("isFirstLaunch");
		first.setAccessible(true);
		first.setBoolean(null, true);
		stored(UID1, NAME1, CODE1);
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, SplashScreenActivity.class);
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, launcher).setup().get();
		assertEquals("Version 1.0.6", ((TextView) splash.findViewById(R.id.splash)).getText().toString());
		// Still open after 1900 ms and finished after 100 ms more: this pins the first-launch
		// delay to 2000 ms of looper time.
		idleFor(1900);
		assertFalse(splash.isFinishing());
		idleFor(100);
		assertTrue(splash.isFinishing());
		assertStartedVideo(splash);
		// CameraSet.Initial and VideoActivity.FastInitial connect the stored camera.
		idleUntil("the stored camera to connect", 5000, () -> CameraSet.GetTunnel(UID1) != null && CameraSet.GetTunnel(UID1).IsConnected(0));

		// With the first launch done, the same launcher intent shows the version text hidden, and
		// the 900 + 100 ms split below pins the shorter delay to 1000 ms.
		SplashScreenActivity again = Robolectric.buildActivity(SplashScreenActivity.class, launcher).setup().get();
		assertEquals(View.INVISIBLE, again.findViewById(R.id.splash).getVisibility());
		idleFor(900);
		assertFalse(again.isFinishing());
		idleFor(100);
		assertTrue(again.isFinishing());
		assertStartedVideo(again);
	}

	@Test
	public void noSecurityNoticeOnAPhoneWithoutSu() { // Rooted warning: this machine's own su (on its PATH) must not count
		// Resetting the flag makes the rooted check run during startVideo; the assert after it
		// shows the check ran.
		SplashScreenActivity.IsCheckedRooted = false;
		startVideo();
		assertTrue(SplashScreenActivity.IsCheckedRooted);
		// Looks through every dialog shown so far, since the notice could sit under a later one;
		// only AlertDialogs have a message to compare.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof AlertDialog) assertFalse(String.valueOf(shadowOf((AlertDialog) d).getMessage())
					.equals(app.getString(R.string.tips_RootedMsg)));
		}
	}

	@Test
	public void backKeyAsksThenSavesAndCloses() {
		stored(UID1, NAME1, CODE1);
		saveStore();
		VideoActivity video = startWithRows("Nursery [Connected]");
		File file = new File(VideoActivity._DeviceInfoFile);
		// The file is deleted after startup, so if it exists after exit, the exit itself must have
		// saved it.
		assertTrue(file.delete());
		video.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.dialog_Exit), shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs the work the confirm button posted, so finishing and the closed connections
		// can be checked.
		shadowOf(getMainLooper()).idle();
		assertTrue(video.isFinishing());
		// After exit, no camera clients remain.
		assertEquals(0, CameraSet.GetClientSize());
		// Called with bAppend false, this clears the in-memory cameras before copying the old
		// store in, so the Get below reads what the file held.
		DatabaseManager.LoadData(new DatabaseManagerV1(app), false);
		assertTrue(DatabaseManager.LoadData(file.getPath()));
		assertEquals(UID1, DatabaseManager.Get(0).UID);
	}

	@Test
	public void newerVersionOffersAnUpdateOtherwiseTheAppOpens() throws Exception {
		// Port 0 lets the system pick a free port; the version.url property then points the
		// version check at this server.
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/version", ex -> {
			// 1.1.0 is newer than the app's 1.0.6, so the check must offer the update.
			byte[] body = "1.1.0".getBytes("UTF-8");
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		System.setProperty("version.url", "http://localhost:" + server.getAddress().getPort() + "/version");
		try {
			SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).create().get();
			splash.checkVersion();
			shadowOf(getMainLooper()).idle();
			AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(offer.isShowing());
			assertEquals(app.getString(R.string.update_tip), shadowOf(offer).getMessage().toString());
			// The negative button declines the update, and the app must then go on to
			// VideoActivity.
			offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			idleUntil("the app to open", 5000, splash::isFinishing);
			assertStartedVideo(splash);

			server.stop(0); // nothing answers now
			SplashScreenActivity offline = Robolectric.buildActivity(SplashScreenActivity.class).create().get();
			offline.checkVersion();
			// With the server stopped, the check fails, yet the app still opens within a longer
			// 10000 ms wait, and assertSame shows no new dialog appeared.
			idleUntil("the app to open", 10000, offline::isFinishing);
			assertStartedVideo(offline);
			assertSame(offer, ShadowAlertDialog.getLatestAlertDialog());
		} finally {
			server.stop(0);
			// Clearing the property in finally keeps later tests from inheriting the server
			// address, even when an assert fails.
			System.clearProperty("version.url");
		}
	}
}
