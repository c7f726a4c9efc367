/*
 * Checks the camera list rows and the no-network page against the camera server that AppTestBase
 * starts. Each test stores cameras, saves them to the file VideoActivity loads, starts the
 * activity and idles until the "name [status]" rows match. The statuses come from real
 * connections, so the tests wait for them rather than asserting at once. Further cases cover a
 * missing network, a wrong code that leads to ModifyPasswordDialog, and the Reconnect button after
 * the camera server drops every link.
 */
package tw.norrafen.iBabyViewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.mars.partial.DatabaseManager;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Camera list rows and the no-network page, "name [status]" with live status, wrong code -> ModifyPasswordDialog, Reconnect. */
public class CameraListTest extends AppTestBase {
	/**
	 * Not registered with the camera server, which is why its row is expected to read Camera
	 * offline.
	 */
	static final String UID3 = "CDEFGHIJKLMNOPQRSTUV";

	@Test
	public void rowsShowEachCameraWithItsStatus() {
		stored(UID1, NAME1, CODE1);
		stored(UID2, NAME2, CODE2);
		stored(UID3, "Garage", "Abc12!"); // a UID the camera does not serve
		stored("", "Hall", CODE1); // no tunnel is made for it
		// Must follow all stored() calls, since VideoActivity reads the saved file.
		saveStore();
		VideoActivity video = startVideo();
		// Rows follow store order; the UID with no tunnel reads Disconnected, unlike a failed
		// connection.
		idleUntil("the rows' status", 10000, () -> rows(video).equals(Arrays.asList(
				"Nursery [Connected]", "Kitchen [Connected]", "Garage [Camera offline]", "Hall [Disconnected]")));
	}

	@Test
	public void withoutANetworkRetryWaitsForOne() {
		stored(UID1, NAME1, CODE1);
		saveStore();
		ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// With no active network, VideoActivity shows the no-network page, so the camera list view
		// does not exist yet.
		shadowOf(cm).setActiveNetworkInfo(null);
		VideoActivity video = Robolectric.buildActivity(VideoActivity.class).setup().get();
		// Retry while still offline keeps the no-network page, which is why the list lookup
		// returns null.
		video.findViewById(R.id.btnRetry).performClick();
		assertNull(video.findViewById(R.id.lstCameraList));
		// Restores the original NetworkInfo, so the second Retry sees a network and builds the
		// list.
		shadowOf(cm).setActiveNetworkInfo(network);
		video.findViewById(R.id.btnRetry).performClick();
		assertNotNull(video.findViewById(R.id.lstCameraList));
		idleUntil("the stored camera's row", 10000, () -> rows(video).equals(Arrays.asList("Nursery [Connected]")));
	}

	@Test
	public void wrongCodeAsksForTheCodeAndReconnects() {
		// UID2's right code is 000000, so this stored code is refused by the camera server.
		stored(UID2, NAME2, "111111");
		saveStore();
		VideoActivity video = startWithRows("Kitchen [Wrong password]");
		Dialog dlg = ShadowDialog.getLatestDialog();
		assertTrue(dlg.isShowing());
		// The dialog text puts the camera's name in brackets before the status.
		assertEquals("[Kitchen]Wrong password", ((TextView) dlg.findViewById(R.id.dialog_content)).getText().toString());
		((TextView) dlg.findViewById(R.id.password)).setText(CODE2);
		// Confirming with the right code should store it and reconnect; the reload below checks
		// what was saved rather than what is in memory.
		dlg.findViewById(R.id.dialog_btn_sure).performClick();
		idleUntil("the reconnected row", 10000, () -> rows(video).equals(Arrays.asList("Kitchen [Connected]")));
		// Reloads the cameras from the file name VideoActivity uses, so Get(0) reflects the
		// persisted code.
		DatabaseManager.LoadData(VideoActivity._DeviceInfoFile);
		assertEquals(CODE2, DatabaseManager.Get(0).View_Password);
	}

	@Test
	public void reconnectBringsDroppedCameraBack() {
		stored(UID1, NAME1, CODE1);
		saveStore();
		VideoActivity video = startWithRows("Nursery [Connected]");
		// dropAll cuts every client link at the camera server, and the row must change to
		// Connection failed with no user action.
		camera.dropAll();
		idleUntil("the dropped row", 10000, () -> rows(video).equals(Arrays.asList("Nursery [Connection failed]")));
		// resetConnect is the Reconnect button that AppLauncher prints; it must bring the row back
		// to Connected.
		video.findViewById(R.id.resetConnect).performClick();
		idleUntil("the reconnected row", 10000, () -> rows(video).equals(Arrays.asList("Nursery [Connected]")));
	}
}
