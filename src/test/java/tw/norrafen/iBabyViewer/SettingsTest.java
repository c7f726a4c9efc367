/*
 * Checks the per-camera settings page reached from the video list. connected() stores one camera,
 * saves it and starts the list until its row shows Connected. openSettings then presses that row's
 * setting button and checks the UID and channel extras of the intent it starts. It builds the page
 * from that intent, waits for the camera's quality to load and moves the spinner to position 0.
 * The tests then show that OK sends the new quality without disturbing unshown fields, and that
 * Cancel and Back leave the camera's quality as it was.
 */
package tw.norrafen.iBabyViewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.Spinner;
import android.widget.TextView;

import com.mars.cloud.Tools;
import com.mars.partial.CameraSet;
import com.mars.partial.DatabaseManager;


import org.junit.Test;
import org.robolectric.Robolectric;

/** The row's setting button -> AdvancedSettingActivity: quality (802/803, 800 on OK), device info (1082/1083), Cancel/back discard. */
public class SettingsTest extends AppTestBase {
	private VideoActivity connected() {
		// EventNotification = 1 is a field the settings page does not show; the first test checks
		// that saving the page keeps it.
		stored(UID1, NAME1, CODE1).EventNotification = 1;
		saveStore();
		VideoActivity video = startWithRows("Nursery [Connected]");
		return video;
	}

	/** Presses the row's setting button and opens the page it starts; waits for the camera's quality (3 -> position 2). */
	private AdvancedSettingActivity openSettings(VideoActivity video) {
		row(video, 0).findViewById(R.id.setting).performClick();
		Intent next = shadowOf(video).getNextStartedActivity();
		assertEquals(AdvancedSettingActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(UID1, next.getStringExtra("dev_uid"));
		assertEquals(0, next.getIntExtra("camera_channel", -1));
		AdvancedSettingActivity page = Robolectric.buildActivity(AdvancedSettingActivity.class, next).setup().get();
		Spinner quality = page.findViewById(R.id.spinVideoQuality);
		idleUntil("the camera's quality", 5000, () -> quality.getSelectedItemPosition() == 2);
		// Moving to position 0 gives OK a value different from the loaded 3 to send; the first
		// test then expects quality 1 at the camera, so position 0 maps to 1 just as position 2
		// maps to 3.
		quality.setSelection(0);
		return page;
	}

	private static String text(AdvancedSettingActivity page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	@Test
	public void pageShowsTheCameraAndOkSendsTheQuality() {
		camera.setNetwork("192.168.1.23", "192.168.1.1", "255.255.255.0");
		AdvancedSettingActivity page = openSettings(connected());
		// Opening the device-info panel fills the IP, gateway and mask fields; the wait compares
		// them with the three values given to setNetwork.
		page.findViewById(R.id.panelDeviceInfo).performClick();
		idleUntil("the network info", 5000, () -> text(page, R.id.txtIpAddress).equals("192.168.1.23")
				&& text(page, R.id.txtGatewayAddress).equals("192.168.1.1") && text(page, R.id.txtNetMask).equals("255.255.255.0"));
		page.findViewById(R.id.btnOK).performClick();
		assertTrue(page.isFinishing());
		idleUntil("the new quality at the camera", 5000, () -> camera.getQuality(UID1) == 1);
		Tools.StopAllThreads(false, 5000); // joins the save
		// Read only after the join above, so the check cannot race the background save.
		assertEquals("a setting this page does not show keeps its value", 1, DatabaseManager.Get(UID1, 0).EventNotification);
	}

	@Test
	public void cancelAndBackDiscardTheQuality() {
		VideoActivity video = connected();
		AdvancedSettingActivity page = openSettings(video);
		page.findViewById(R.id.btnCancel).performClick();
		assertTrue(page.isFinishing());
		AdvancedSettingActivity again = openSettings(video);
		// Back is sent through dispatchKeyEvent so the page's own key handling runs, the same path
		// a hardware key takes.
		again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(again.isFinishing());
		Tools.StopAllThreads(false, 5000); // joins a save, had one started
		// Asks the camera directly, with request 802 and reply 803 on channel 0; byte 4 of the
		// reply must still be 3 after both Cancel and Back.
		byte[] answer = CameraSet.GetTunnel(UID1).Request(0, 802, new byte[8], 803, 5000);
		assertEquals(3, answer[4]);
	}
}
