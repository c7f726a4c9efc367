/*
 * Drives the app end to end under Robolectric, starting the way the launcher would. The splash
 * screen is built from a launcher intent, the test idles until the splash finishes, and the intent
 * it started is replayed into a new VideoActivity. AppTestBase's setup has already started the
 * camera and push servers on the ports these overrides return, so the app finds them at its
 * configured addresses. With no stored camera, the add-camera page is filled in and submitted. The
 * list rows are then printed once a second for four seconds, so connection progress can be
 * watched.
 */
package tw.norrafen.iBabyViewer;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.mars.partial.DatabaseManager;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start command (see README): starts the camera and push stand-ins on the settings' ports, launches
 * SplashScreenActivity as the launcher does, follows its hand-off to VideoActivity, adds the first camera through
 * the add-camera page when none is stored, and prints the camera rows as they connect.
 */
public class AppLauncher extends AppTestBase {
	/**
	 * These are read before AppTestBase sets the properties, so they come from the run's -D
	 * settings or from these defaults, and the servers bind where the app's settings point instead
	 * of on free ports.
	 */
	@Override protected int cameraPort() { return Integer.parseInt(System.getProperty("camera.port", "32100")); }
	@Override protected int searchPort() { return Integer.parseInt(System.getProperty("camera.search.port", "32108")); }
	/**
	 * Only the port part of push.url is used, so the default URL gives 32180.
	 */
	@Override protected int pushPort() { return java.net.URI.create(System.getProperty("push.url", "http://localhost:32180")).getPort(); }

	@Test
	public void launch() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, SplashScreenActivity.class);
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, launcher).setup().get();
		System.out.println("Splash: " + ((TextView) splash.findViewById(R.id.splash)).getText());
		// The splash hands off through a posted step, so the main looper is idled until the splash
		// finishes itself; the 5000 ms allow up to 15 s because idleUntil triples the limit.
		idleUntil("the hand-off to VideoActivity", 5000, () -> splash.isFinishing());
		// Robolectric only records the started intent, so it is replayed here and VideoActivity
		// receives exactly what the splash sent.
		Intent next = shadowOf(splash).getNextStartedActivity();
		VideoActivity video = Robolectric.buildActivity(VideoActivity.class, next).setup().get();
		System.out.println("Screen: " + next.getComponent().getShortClassName() + ", button \""
				+ ((TextView) video.findViewById(R.id.resetConnect)).getText() + "\"");
		// Waits for one row per stored camera; with an empty store this holds at once, because 0
		// == 0.
		idleUntil("the camera list to load", 5000, () -> rows(video).size() == DatabaseManager.DataCount());
		if (DatabaseManager.DataCount() == 0) {
			AddDeviceActivity add = Robolectric.buildActivity(AddDeviceActivity.class).setup().get();
			((TextView) add.findViewById(R.id.edtUID)).setText(UID1);
			((TextView) add.findViewById(R.id.edtSecurityCode)).setText(CODE1);
			((TextView) add.findViewById(R.id.edtNickName)).setText(NAME1);
			// The loop below reads its rows from the same running VideoActivity, so a row for the
			// camera added here shows up in those prints.
			add.findViewById(R.id.btnOK).performClick();
			System.out.println("Added camera " + NAME1 + " (" + UID1 + ") on the add-camera page");
		}
		for (int second = 1; second <= 4; second++) {
			// Each pass idles the looper in 50 ms steps until one wall-clock second has passed, so
			// posted refreshes and connection callbacks run between prints; the 2000 ms limit (6 s
			// once tripled) only trips if idling stalls.
			long until = System.currentTimeMillis() + 1000;
			idleUntil("a second", 2000, () -> System.currentTimeMillis() >= until);
			List<String> rows = rows(video);
			System.out.println("Camera list after " + second + " s: " + rows);
		}
	}
}
