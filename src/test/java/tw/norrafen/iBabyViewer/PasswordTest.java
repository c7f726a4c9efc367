/*
 * Checks that a camera still on its default code 000000 cannot be played until the code is changed
 * through the modify dialog. The test presses play and confirms the prompt, then submits bad
 * inputs one at a time. Each must raise its toast and leave the dialog open, with the camera's
 * code untouched. A valid change must reach the camera server, lead to a fresh login with the new
 * code, and be saved to the device file.
 */
package tw.norrafen.iBabyViewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.TextView;

import com.mars.partial.DatabaseManager;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Play on a camera still on 000000 -> prompt -> modify dialog -> checks -> SetPassword -> stored -> reconnect. */
public class PasswordTest extends AppTestBase {
	/**
	 * Fills the three fields and presses OK; the caller passes the same dialog each time, so the
	 * fields are overwritten on every submission.
	 */
	private static void submit(AlertDialog dlg, String old, String now, String confirm) {
		((TextView) dlg.findViewById(R.id.edtOldPassword)).setText(old);
		((TextView) dlg.findViewById(R.id.edtNewPassword)).setText(now);
		((TextView) dlg.findViewById(R.id.edtConfirmPassword)).setText(confirm);
		dlg.findViewById(R.id.btnOK).performClick();
	}

	@Test
	public void defaultCodeMustBeChangedOnTheCameraBeforePlaying() {
		stored(UID2, NAME2, CODE2);
		saveStore();
		VideoActivity video = startWithRows("Kitchen [Connected]");
		row(video, 0).findViewById(R.id.startPlay).performClick();
		// Confirms the prompt shown on play, which opens the modify dialog.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btnOK).performClick();
		AlertDialog modify = ShadowAlertDialog.getLatestAlertDialog();
		// Each row holds the old code, new code, confirmation and expected toast; in order they
		// hit the format rule, an empty field, a wrong old code and a mismatch.
		String[][] refused = {
				{CODE2, "abc123", "abc123", "Wrong password format"},
				{"", "Xyz45$", "Xyz45$", video.getString(R.string.tips_all_field_can_not_empty)},
				{"111111", "Xyz45$", "Xyz45$", video.getString(R.string.tips_old_password_is_wrong)},
				{CODE2, "Xyz45$", "Xyz45#", video.getString(R.string.tips_new_passwords_do_not_match)}};
		for (String[] r : refused) {
			submit(modify, r[0], r[1], r[2]);
			assertEquals(r[3], ShadowToast.getTextOfLatestToast());
			assertTrue(modify.isShowing());
		}
		assertEquals(CODE2, camera.getCode(UID2));
		// Login count before the change; a higher count afterwards shows that the app logged in
		// again with the new code.
		long logins = camera.getLoginCount(UID2);
		submit(modify, CODE2, "Xyz45$", "Xyz45$");
		idleUntil("the new code at the camera and a login with it", 10000, () -> "Xyz45$".equals(camera.getCode(UID2))
				&& camera.getLoginCount(UID2) > logins && rows(video).equals(Arrays.asList("Kitchen [Connected]")));
		// Reads back from the saved file, so the check covers the persisted code.
		DatabaseManager.LoadData(VideoActivity._DeviceInfoFile);
		assertEquals("Xyz45$", DatabaseManager.Get(0).View_Password);
	}
}
