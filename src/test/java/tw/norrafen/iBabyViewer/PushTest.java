/*
 * Checks that the phone registers with the push server when the app starts and that each camera's
 * push interval reaches that server. Adding a camera through the add-camera page must report 180
 * for it. Changing the interval spinner in AdvancedSettingActivity must then report 600 to the
 * push server and set 4 at the camera.
 */
package tw.norrafen.iBabyViewer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Spinner;
import android.widget.TextView;

import com.mars.partial.CameraSet;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/** The phone registers with the push server at start, and each camera's push interval reaches it. */
public class PushTest extends AppTestBase {
	/**
	 * Clears the static token and remembered intervals, so nothing from earlier tests in the
	 * process stands in for this test's registration.
	 */
	@Before
	public void forgetRegistration() {
		GCMReceiver._Token = null;
		ReflectionHelpers.<Map<?, ?>>getStaticField(IOTCGCMService.class, "_Intervals").clear();
	}

	@Test
	public void registrationAndEachCamerasIntervalReachThePushServer() {
		VideoActivity video = startVideo();
		idleUntil("the phone's registration", 5000, () -> push.getPhones().values().stream()
				.anyMatch(phone -> VideoActivity._tutkGCMPackageName.equals(phone.get("app"))));

		AddDeviceActivity add = Robolectric.buildActivity(AddDeviceActivity.class).setup().get();
		((TextView) add.findViewById(R.id.edtUID)).setText(UID1);
		((TextView) add.findViewById(R.id.edtSecurityCode)).setText(CODE1);
		((TextView) add.findViewById(R.id.edtNickName)).setText(NAME1);
		add.findViewById(R.id.btnOK).performClick();
		// Waits until the push server holds 180 for the newly added UID.
		idleUntil("the added camera", 5000, () -> Integer.valueOf(180).equals(push.getDevices().get(UID1)));

		// Settings are opened only once the row exists and the tunnel status has reached the value
		// waited for here.
		idleUntil("the added camera to connect", 10000, () -> rows(video).size() == 1 && CameraSet.GetTunnel(UID1).GetConnectStatus(0) == 2);
		// Drains the intents started so far, so the next lookup returns the one from the settings
		// button.
		while (shadowOf(video).getNextStartedActivity() != null) { }
		row(video, 0).findViewById(R.id.setting).performClick();
		Intent next = shadowOf(video).getNextStartedActivity();
		AdvancedSettingActivity settings = Robolectric.buildActivity(AdvancedSettingActivity.class, next).setup().get();
		((Spinner) settings.findViewById(R.id.spinTPNSInterval)).setSelection(4);
		settings.findViewById(R.id.btnOK).performClick();
		idleUntil("the new interval", 10000, () -> Integer.valueOf(600).equals(push.getDevices().get(UID1)));
		assertEquals(4, camera.getPushInterval(UID1));
	}
}
