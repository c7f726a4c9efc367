/*
 * Tests how the camera store survives restarts and migration, and how VideoActivity refuses bad
 * updates. Each test fills the store through AppTestBase helpers and starts VideoActivity. It then
 * reloads from the data file or the old SQLite store to check what was written. The restart
 * simulation needs its steps in order: end all camera connections, clear the in-memory list, null
 * VideoActivity's static instance and reset the file name, then start again.
 */
package tw.norrafen.iBabyViewer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.mars.partial.CameraSet;
import com.mars.partial.DatabaseManager;
import com.mars.partial.DatabaseManagerV1;
import com.mars.partial.DeviceInfo;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Loading and V1 migration, the debug-mode toggle, and UpdateDevice's refusals. */
public class StoreTest extends AppTestBase {

	@Test
	public void camerasSavedWithTheirSnapshotComeBackOnTheNextStart() {
		stored(UID1, NAME1, CODE1);
		saveStore();
		ActivityController<VideoActivity> run = Robolectric.buildActivity(VideoActivity.class, new Intent(app, VideoActivity.class)).setup();
		VideoActivity video = run.get();
		idleUntil("the connected row", 10000, () -> rows(video).equals(Arrays.asList("Nursery [Connected]")));
		row(video, 0).findViewById(R.id.startPlay).performClick();
		// Waits until the monitor view holds a real bitmap, so the pause below has a frame to keep
		// as the snapshot.
		idleUntil("a frame", 10000, () -> {
			Drawable d = ((ImageView) row(video, 0).findViewById(R.id.monitor)).getDrawable();
			return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != null;
		});
		run.pause().stop(); // keeps the last frame as the snapshot and saves

		// The next start of the app: nothing in memory, only the file.
		CameraSet.Finish();
		// bAppend false clears the in-memory list before copying the old store in, so the camera
		// that comes back must come from the file.
		DatabaseManager.LoadData(new DatabaseManagerV1(app), false);
		VideoActivity._this = null;
		VideoActivity._DeviceInfoFile = "DevInfo.dat";
		startWithRows("Nursery [Connected]");
		Bitmap snapshot = DatabaseManager.Get(0).Snapshots[0];
		// The snapshot comes back as a 320 x 240 bitmap, decoded from the PNG bytes the file held.
		assertEquals(320, snapshot.getWidth());
		assertEquals(240, snapshot.getHeight());
	}

	@Test
	public void firstStartWithoutAFileMigratesTheOldStoreAndSavesIt() {
		File db = app.getDatabasePath(DatabaseManagerV1.DB_NAME);
		db.getParentFile().mkdirs();
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(db, null);
		// Creates the old schema with one camera, so the first start has only this store to
		// migrate from.
		old.execSQL("CREATE TABLE device(_id INTEGER PRIMARY KEY, dev_uid TEXT, dev_nickname TEXT, dev_name TEXT,"
				+ " view_acc TEXT, view_pwd TEXT, channel INTEGER)");
		old.execSQL("INSERT INTO device(dev_uid, dev_nickname, dev_name, view_acc, view_pwd, channel) VALUES (?, ?, ?, ?, ?, ?)",
				new Object[]{UID2, NAME2, UID2, "admin", CODE2, 0});
		old.close();
		// The Kitchen row appearing shows the camera was migrated; the steps after it prove the
		// camera was also written to the data file.
		startWithRows("Kitchen [Connected]");
		DatabaseManager.LoadData(new DatabaseManagerV1(app), false);
		// Clearing memory, deleting the old database and clearing again leaves the data file as
		// the only source for the LoadData below.
		assertTrue(db.delete());
		DatabaseManager.LoadData(new DatabaseManagerV1(app), false);
		assertTrue(DatabaseManager.LoadData(VideoActivity._DeviceInfoFile));
		assertEquals(1, DatabaseManager.DataCount());
		assertEquals(NAME2, DatabaseManager.Get(0).NickName);
		assertEquals(CODE2, DatabaseManager.Get(0).View_Password);
	}

	@Test
	public void tenTapsOnTheAboutVersionToggleDebugModeAndSaveIt() {
		stored(UID1, NAME1, CODE1);
		saveStore();
		VideoActivity video = startWithRows("Nursery [Connected]");
		video.findViewById(R.id.icon).performClick();
		Dialog about = ShadowDialog.getLatestDialog();
		assertTrue(about instanceof AboutDialog);
		TextView version = about.findViewById(R.id.txtVersion);
		assertEquals("1.0.6 (16bit)", version.getText().toString());
		assertEquals(com.tutk.IOTC.IOTCAPIs.GetVersion(), ((TextView) about.findViewById(R.id.txtIOTCAPIs)).getText().toString());
		// Nine taps must leave debug mode off; the tenth turns it on and shows the toast.
		for (int i = 0; i < 9; i++) version.performClick();
		assertFalse(DatabaseManager._SystemInfo._IsDebuggerMode);
		version.performClick();
		assertTrue(DatabaseManager._SystemInfo._IsDebuggerMode);
		assertEquals("Debug mode ENABLE !!!", ShadowToast.getTextOfLatestToast());
		// Clearing the flag in memory and then reloading shows that the tenth tap also saved the
		// flag, since LoadData sets it from the file.
		DatabaseManager._SystemInfo._IsDebuggerMode = false;
		assertTrue(DatabaseManager.LoadData(VideoActivity._DeviceInfoFile));
		assertTrue(DatabaseManager._SystemInfo._IsDebuggerMode);
	}

	@Test
	public void updateDeviceRefusesABadUidOrAnEmptyNameWithAWarning() throws Exception {
		stored(UID1, NAME1, CODE1);
		saveStore();
		VideoActivity video = startWithRows("Nursery [Connected]");
		// An empty nickname with a valid UID is refused with the camera-name warning, and the
		// stored name stays NAME1.
		video.UpdateDevice(new DeviceInfo(0L, UID1, "", UID1, "admin", CODE1, "", 180, 2, 0, null));
		assertWarning(R.string.tips_camera_name);
		assertEquals(NAME1, DatabaseManager.Get(0).NickName);
		// As ResetCamera calls it: from a worker thread.
		Thread worker = new Thread(() -> video.UpdateDevice(new DeviceInfo(0L, UID1.substring(1), NAME1, UID1, "admin", CODE1, "", 180, 2, 0, null)));
		worker.start();
		worker.join();
		assertWarning(R.string.tips_dev_uid_character);
	}

	/**
	 * Idles the main looper first, so a dialog posted from another thread is shown, then checks
	 * the latest dialog's title and message.
	 */
	private void assertWarning(int message) {
		shadowOf(getMainLooper()).idle();
		ShadowAlertDialog warning = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(app.getString(R.string.tips_warning), warning.getTitle().toString());
		assertEquals(app.getString(message), warning.getMessage().toString());
	}
}
