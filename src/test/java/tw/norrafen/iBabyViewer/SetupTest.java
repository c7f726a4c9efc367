/*
 * Walks the camera setup flow under Robolectric. It covers the guide that leads to AP-mode or QR
 * setup, the guide's location-permission and GPS prompts, the hand-over from Wi-Fi settings to the
 * add-camera form once the phone joins a camera hotspot, and the form's refusals and success path.
 * next checks which activity a page started and builds it from that same intent, so each step runs
 * with the extras the previous page set. openGuide and onWifi set the shadow location and Wi-Fi
 * state that the pages read when deciding where to go.
 */
package tw.norrafen.iBabyViewer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.mars.partial.DatabaseManager;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

/** The add-camera guide (and its location and GPS steps), the AP-mode hand-over, the add-camera form. */
public class SetupTest extends AppTestBase {

	/**
	 * getNextStartedActivity removes the intent from the queue, so a second call returns the start
	 * after it.
	 */
	private static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/**
	 * Removes the intent from the queue without building the activity, for pages the test does not
	 * go on to drive.
	 */
	private static String nextStarted(Activity from) {
		return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
	}

	private OperationGuideActivity openGuide(VideoActivity video) {
		TextView add = video.findViewById(R.id.resetConnect);
		assertEquals(app.getString(R.string.dialog_AddCamera), add.getText().toString());
		add.performClick();
		// GPS is switched on after the click but before the guide is built, so the guide's buttons
		// go straight on instead of showing the GPS dialog tested in
		// theGuideAsksForLocationThenForGps.
		shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		return next(video, OperationGuideActivity.class);
	}

	/**
	 * Sets the SSID that WifiManager reports as connected; in the hotspot test, changing it to a
	 * hotspot-style name is what makes the AP-mode guide hand over on resume.
	 */
	private void onWifi(String ssid) {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf(app.getSystemService(android.net.wifi.WifiManager.class)).setConnectionInfo(info);
	}

	@Test
	public void addCameraOpensTheGuideToApModeOrQrSetup() {
		OperationGuideActivity guide = openGuide(startVideo());
		guide.findViewById(R.id.tvSkip).performClick();
		assertEquals(APModeGuideActivity.class.getName(), nextStarted(guide));
		// The same guide is asked twice; this works because nextStarted popped the first intent,
		// so Skip leads to AP-mode setup and Next leads to QR setup.
		guide.findViewById(R.id.tvNext).performClick();
		assertEquals(SmartLinkActivity.class.getName(), nextStarted(guide));
	}

	@Test
	public void theGuideAsksForLocationThenForGps() {
		// A denied permission and GPS off make the guide go through both prompts in order: first
		// the permission request, then the GPS dialog.
		shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		OperationGuideActivity guide = Robolectric.buildActivity(OperationGuideActivity.class).setup().get();
		guide.findViewById(R.id.tvSkip).performClick();
		ShadowActivity.PermissionsRequest ask = shadowOf(guide).getLastRequestedPermission();
		assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, ask.requestedPermissions);
		shadowOf(guide).clearNextStartedActivities(); // the permission prompt
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		// The grant is delivered by hand through onRequestPermissionsResult; with GPS still off,
		// the guide must show the GPS dialog and start nothing.
		guide.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
		AlertDialog gps = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(gps.isShowing());
		assertNull(shadowOf(guide).getNextStartedActivity());
		gps.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The dialog button's click is handled through the main looper; idling runs it, so the
		// location-settings intent has started before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent settings = shadowOf(guide).getNextStartedActivity();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
		shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// The result code is RESULT_CANCELED, yet the guide still moves on to AP-mode setup
		// because GPS is now on; this shows the provider state, not the result code, decides.
		shadowOf(guide).receiveResult(settings, Activity.RESULT_CANCELED, null);
		assertEquals(APModeGuideActivity.class.getName(), nextStarted(guide));
	}

	@Test
	public void backFromWifiSettingsOnTheCameraHotspotOpensTheFormForIt() {
		// With Wi-Fi on and joined to an ordinary network, the AP-mode guide must stay open, which
		// the assertFalse below checks.
		app.getSystemService(android.net.wifi.WifiManager.class).setWifiEnabled(true);
		onWifi("HomeNet");
		ActivityController<APModeGuideActivity> page = Robolectric.buildActivity(APModeGuideActivity.class).setup();
		APModeGuideActivity guide = page.get();
		assertFalse(guide.isFinishing());
		guide.findViewById(R.id.tvSkip).performClick();
		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(guide).getNextStartedActivity().getAction());
		onWifi("HD518_7F3A");
		// The SSID changes while the page is away in Wi-Fi settings. Driving it from pause through
		// resume makes it look again, finish, and open the form with from = 1.
		page.pause().stop().restart().start().resume();
		assertTrue(guide.isFinishing());
		Intent intent = shadowOf(guide).getNextStartedActivity();
		assertEquals(AddDeviceActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(1, intent.getIntExtra("from", -1));
		ActivityController<AddDeviceActivity> form = Robolectric.buildActivity(AddDeviceActivity.class, intent).setup();
		AddDeviceActivity add = form.get();
		// When from = 1, the form fills in admin and 000000 and opens the LAN search dialog at
		// once.
		assertEquals("admin", ((TextView) add.findViewById(R.id.edtNickName)).getText().toString());
		assertEquals("000000", ((TextView) add.findViewById(R.id.edtSecurityCode)).getText().toString());
		AlertDialog search = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(search.isShowing());
		assertEquals(app.getString(R.string.dialog_LanSearch), shadowOf(search).getTitle().toString());
		// An enabled Refresh button is the sign that the LAN search has ended.
		idleUntil("the LAN search to end", 10000, () -> search.findViewById(R.id.btnRefresh).isEnabled());

		search.dismiss();
		((TextView) add.findViewById(R.id.edtNickName)).setText("Hall");
		form.pause().stop().restart().start().resume(); // back from the QR scanner
		// The name typed before the restart survives it; the assertSame below shows that no second
		// search dialog opened.
		assertEquals("Hall", ((TextView) add.findViewById(R.id.edtNickName)).getText().toString());
		assertSame("no second search dialog", search, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void aValidFormAddsTheCameraAndClosesTheSetupPages() {
		VideoActivity video = startVideo();
		OperationGuideActivity guide = openGuide(video);
		guide.findViewById(R.id.tvNext).performClick();
		SmartLinkActivity smartLink = next(guide, SmartLinkActivity.class);
		smartLink.findViewById(R.id.tvSkip).performClick();
		AddDeviceActivity add = next(smartLink, AddDeviceActivity.class);
		// With a valid UID, code and name, OK must end the guide, the SmartLink page and the form,
		// while the video list stays open and gains the row.
		fill(add, UID1, CODE1, NAME1);
		assertTrue(guide.isFinishing() && smartLink.isFinishing() && add.isFinishing());
		assertFalse(video.isFinishing());
		idleUntil("the new row", 10000, () -> rows(video).equals(Arrays.asList("Nursery [Connected]")));
		// Changing the name in memory and then reloading from the file proves that the new camera,
		// with NAME1, was written to disk.
		DatabaseManager.Get(0).NickName = "changed in memory";
		assertTrue(DatabaseManager.LoadData(VideoActivity._DeviceInfoFile));
		assertEquals(NAME1, DatabaseManager.Get(0).NickName);
		assertEquals(UID1, DatabaseManager.Get(0).UID);
	}

	@Test
	public void theFormRefusesAnEmptyFieldAShortUidAndATakenName() {
		stored(UID1, NAME1, CODE1);
		AddDeviceActivity add = Robolectric.buildActivity(AddDeviceActivity.class).setup().get();
		// Three submissions, each with one defect: an empty code, a UID one character short, and
		// the name already stored for UID1. Each shows its own toast, and none is added, so the
		// count stays 1 and the form stays open.
		fill(add, UID2, "", NAME2);
		assertEquals(app.getString(R.string.tips_dev_security_code), ShadowToast.getTextOfLatestToast());
		fill(add, UID2.substring(1), CODE2, NAME2);
		assertEquals(app.getString(R.string.tips_dev_uid_character), ShadowToast.getTextOfLatestToast());
		fill(add, UID2, CODE2, NAME1);
		assertEquals("Current device name already exists", ShadowToast.getTextOfLatestToast());
		assertEquals(1, DatabaseManager.DataCount());
		assertFalse(add.isFinishing());
	}

	/**
	 * Sets all three fields before pressing OK, so each call replaces whatever the previous call
	 * left in the form.
	 */
	private static void fill(AddDeviceActivity add, String uid, String code, String name) {
		((TextView) add.findViewById(R.id.edtUID)).setText(uid);
		((TextView) add.findViewById(R.id.edtSecurityCode)).setText(code);
		((TextView) add.findViewById(R.id.edtNickName)).setText(name);
		add.findViewById(R.id.btnOK).performClick();
	}
}
