/*
 * Tests the QR paths: scanning a camera UID into the add-camera page, and showing a Wi-Fi QR code
 * for the camera. No camera preview runs; frame() renders a QR code into an NV21 buffer with ZXing
 * and feeds it to QRcodeActivity.onPreviewFrame, after scanner() sets the preview size to match.
 * The Wi-Fi path opens SmartLinkActivity from VideoActivity with shadow scan results, then decodes
 * the bitmap ScanGuideActivity shows to check the exact WIFI: string. Static scan state is reset
 * before each test so that no earlier UID or activity reference carries over.
 */
package tw.norrafen.iBabyViewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.ScanResult;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Scanning the camera's UID with the QR scanner page, and Wi-Fi setup by QR (SmartLink -> ScanGuide). */
public class QrTest extends AppTestBase {
	/**
	 * Shared by frame() and scanner(), so the generated buffer and the preview size the scanner is
	 * given always agree.
	 */
	static final int W = 240, H = 240;

	@Before
	public void clearScanState() {
		ReflectionHelpers.setStaticField(AddDeviceActivity.class, "_DeviceUID", "");
		QRcodeActivity._this = null;
		SmartLinkActivity._this = null;
	}

	/** An NV21 preview frame: the luminance plane holds the QR code of the text (or is blank), chroma is grey. */
	static byte[] frame(String text) throws Exception {
		// NV21 holds W*H luminance bytes followed by W*H/2 interleaved chroma bytes: 240x240 gives
		// 57600 + 28800 = 86400.
		byte[] nv21 = new byte[W * H * 3 / 2];
		// 128 makes the chroma neutral grey; the luminance part is overwritten below.
		Arrays.fill(nv21, (byte) 128);
		// Encoding at W x H makes the matrix the same size as the frame, so x and y index both
		// alike.
		BitMatrix m = text == null ? null : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, W, H);
		for (int y = 0; y < H; y++)
			for (int x = 0; x < W; x++)
				nv21[y * W + x] = (byte) (m != null && m.get(x, y) ? 0 : 255);
		return nv21;
	}

	/** Returns the scanner page the add-camera page opened, its preview running at W x H. */
	static QRcodeActivity scanner(AddDeviceActivity add) {
		// The scan button only records the intent; the scanner is built from it here.
		Intent next = shadowOf(add).getNextStartedActivity();
		assertEquals(QRcodeActivity.class.getName(), next.getComponent().getClassName());
		QRcodeActivity scanner = Robolectric.buildActivity(QRcodeActivity.class, next).setup().get();
		// Must match the W x H frames that frame() produces.
		scanner.previewWidth = W;
		scanner.previewHeight = H;
		return scanner;
	}

	static String uidField(AddDeviceActivity add) {
		return ((EditText) add.findViewById(R.id.edtUID)).getText().toString();
	}

	@Test
	public void scanAfterTheCameraPermissionFillsTheUidField() throws Exception {
		// The camera permission starts denied, so the scan button has to ask for it first.
		shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
		AddDeviceActivity add = Robolectric.buildActivity(AddDeviceActivity.class).setup().get();
		add.findViewById(R.id.btnScan).performClick();
		ShadowActivity.PermissionsRequest asked = shadowOf(add).getLastRequestedPermission();
		assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
		// Discards any intent recorded so far, so scanner(add) picks up the one started after the
		// grant.
		shadowOf(add).getNextStartedActivity();
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
		// The test answers the recorded request itself, passing back its request code with a
		// grant.
		add.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
		QRcodeActivity scanner = scanner(add);
		// A blank frame must neither finish the scanner nor fill the field.
		scanner.onPreviewFrame(frame(null), null);
		assertFalse("a frame with no code keeps scanning", scanner.isFinishing());
		assertEquals("", uidField(add));

		scanner.onPreviewFrame(frame(UID1), null);
		assertEquals(UID1, uidField(add));
		assertTrue(scanner.isFinishing());
	}

	@Test
	public void scannedUidKeepsOnlyCapitalsAndDigits() throws Exception {
		AddDeviceActivity add = Robolectric.buildActivity(AddDeviceActivity.class).setup().get();
		add.findViewById(R.id.btnScan).performClick();
		// The dashes are stripped, leaving the 20 letters of UID1.
		scanner(add).onPreviewFrame(frame("ABCDE-FGHIJ-KLMNO-PQRST"), null);
		assertEquals(UID1, uidField(add));
		add.findViewById(R.id.btnScan).performClick();
		// SHORT-UID leaves 8 characters, under 20, so the field keeps the earlier UID.
		scanner(add).onPreviewFrame(frame("SHORT-UID"), null);
		assertEquals("a code under 20 characters leaves the field", UID1, uidField(add));
	}

	/** The main screen's qrcode button (location granted) opens SmartLink with the scanned networks. */
	SmartLinkActivity openSmartLink(ScanResult... results) {
		android.net.wifi.WifiManager wifi = (android.net.wifi.WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		// Wi-Fi is switched on and the scan results are set before the qrcode button is pressed,
		// so SmartLink lists them.
		wifi.setWifiEnabled(true);
		shadowOf(wifi).setScanResults(Arrays.asList(results));
		VideoActivity video = startVideo();
		// Drains earlier intents, so the next lookup is the one from the qrcode button.
		while (shadowOf(video).getNextStartedActivity() != null) { }
		video.findViewById(R.id.qrcode).performClick();
		Intent next = shadowOf(video).getNextStartedActivity();
		assertEquals(SmartLinkActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(SmartLinkActivity.class, next).setup().get();
	}

	static ScanResult network(String ssid, int frequency) {
		// Only SSID and frequency are set; 2437 MHz lies in the 2.4 GHz band and 5180 MHz in the 5
		// GHz band.
		ScanResult r = new ScanResult();
		r.SSID = ssid;
		r.frequency = frequency;
		return r;
	}

	@Test
	public void smartLinkShowsTheWifiQrCodeForThe24GHzNetwork() throws Exception {
		SmartLinkActivity link = openSmartLink(network("Home5G", 5180), network("Home24", 2437));
		Spinner ssids = link.findViewById(R.id.wifi_List_spinner);
		// The 5 GHz network is filtered out, leaving a single entry.
		assertEquals(1, ssids.getAdapter().getCount());
		assertEquals("Home24", ssids.getSelectedItem());

		link.findViewById(R.id.tvNext).performClick();
		assertNull("no password, no next page", shadowOf(link).getNextStartedActivity());

		((EditText) link.findViewById(R.id.edtWifiPassword_M)).setText("se;cret");
		// The password holds a semicolon, which the Wi-Fi QR text escapes with a backslash, as the
		// expected string below shows.
		link.findViewById(R.id.tvNext).performClick();
		Intent next = shadowOf(link).getNextStartedActivity();
		ScanGuideActivity guide = Robolectric.buildActivity(ScanGuideActivity.class, next).setup().get();
		Bitmap qr = ((BitmapDrawable) ((ImageView) guide.findViewById(R.id.ivWifiQRCode)).getDrawable()).getBitmap();
		// Reads the shown bitmap's pixels and decodes them with ZXing, checking what a phone would
		// actually scan rather than the view's state.
		int[] px = new int[qr.getWidth() * qr.getHeight()];
		qr.getPixels(px, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
		String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), px)))).getText();
		// T: is the security type, S: the SSID, P: the password with ';' escaped, and the final
		// ';;' ends the record.
		assertEquals("WIFI:T:WPA;S:Home24;P:se\\;cret;;", text);

		// Next on the guide and Skip on SmartLink must both lead to the add-camera page.
		guide.findViewById(R.id.btnGuideNext).performClick();
		assertEquals(AddDeviceActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
		link.findViewById(R.id.tvSkip).performClick();
		assertEquals(AddDeviceActivity.class.getName(), shadowOf(link).getNextStartedActivity().getComponent().getClassName());

		// With only a 5 GHz network left, a fresh SmartLink has no network to offer.
		shadowOf((android.net.wifi.WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(Arrays.asList(network("Home5G", 5180)));
		Robolectric.buildActivity(SmartLinkActivity.class).setup();
		// Runs pending posts before checking that no waiting dialog is left showing.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertFalse("no 2.4 GHz network, no endless waiting dialog", ShadowDialog.getLatestDialog().isShowing());
	}
}
