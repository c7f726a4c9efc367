/*
 * Robolectric tests of the snapshot and album buttons on a VideoActivity row, built on
 * AppTestBase's stored, saveStore, startVideo, idleUntil and row helpers. The snapshot tests check
 * the DCIM folder under the app's external files dir and the latest toast. The album test drains
 * the started activities, then follows the intents from VideoActivity to GridViewGalleryActivity
 * to PhotoViewerActivity, building each activity from the intent the one before it started.
 */
package tw.norrafen.iBabyViewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;

import androidx.viewpager.widget.ViewPager;

import com.mars.partial.CameraSet;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

/** Snapshot of the playing stream into the app's DCIM folder, and album -> gallery -> photo viewer. */
@Config(shadows = AlbumTest.ScannerThatReports.class)
public class AlbumTest extends AppTestBase {
	/** Robolectric's media scanner only records paths; the platform's also reports back, from its own thread. */
	@Implements(MediaScannerConnection.class)
	public static class ScannerThatReports extends ShadowMediaScannerConnection {
		/**
		 * Keeps Robolectric's recording, then calls the listener once per path on a new thread, so
		 * the code under test meets the callback off the main thread.
		 */
		@Implementation
		protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
				MediaScannerConnection.OnScanCompletedListener callback) {
			ShadowMediaScannerConnection.scanFile(context, paths, mimeTypes, callback);
			if (callback != null) {
				for (String path : paths) new Thread(() -> callback.onScanCompleted(path, null)).start();
			}
		}
	}

	@Before
	public void mountStorage() {
		// Marks external storage as mounted before each test, since both the snapshot and the
		// album paths work in the DCIM folder there.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	File dcim() {
		return app.getExternalFilesDir(Environment.DIRECTORY_DCIM);
	}

	String toast() {
		// Null when no toast has been shown yet.
		return ShadowToast.getTextOfLatestToast() == null ? null : ShadowToast.getTextOfLatestToast().toString();
	}

	@Test
	public void snapshotOfTheStreamIsSavedAsJpeg() throws Exception {
		stored(UID1, NAME1, CODE1);
		saveStore();
		VideoActivity video = startVideo();
		// Waits until the tunnel reports status 2 on channel 0 and the list holds the one row.
		idleUntil("the camera to connect", 10000, () -> CameraSet.GetTunnel(UID1) != null
				&& CameraSet.GetTunnel(UID1).GetConnectStatus(0) == 2 && rows(video).size() == 1);
		row(video, 0).findViewById(R.id.startPlay).performClick();
		// The resolution shows at the probe, before the first frame: wait for the frame itself.
		idleUntil("a frame", 10000, () -> shown(video) != null);

		row(video, 0).findViewById(R.id.snapshotButton_portrait).performClick();
		String[] files = dcim().list();
		// Exactly one file is written, and it decodes as a JPEG 320 pixels wide.
		assertEquals(1, files.length);
		ImageReader jpeg = ImageIO.getImageReadersByFormatName("jpeg").next();
		jpeg.setInput(ImageIO.createImageInputStream(new File(dcim(), files[0])));
		assertEquals(320, jpeg.read(0).getWidth());
		// Polled for rather than asserted at once, since the toast may follow the scanner's report
		// from another thread.
		idleUntil("the saved toast", 5000, () -> video.getString(R.string.tips_snapshot_ok).equals(toast()));
	}

	@Test
	public void snapshotWithoutAFrameFails() {
		stored(UID1, NAME1, CODE1);
		saveStore();
		VideoActivity video = startVideo();
		idleUntil("the camera row", 5000, () -> rows(video).size() == 1);
		row(video, 0).findViewById(R.id.snapshotButton_portrait).performClick();
		assertEquals(video.getString(R.string.tips_snapshot_failed), toast());
		String[] files = dcim().list();
		assertEquals(0, files == null ? 0 : files.length);
	}

	static void jpeg(File file) throws Exception {
		try (FileOutputStream out = new FileOutputStream(file)) {
			// A blank 64x48 bitmap compressed at quality 90 is enough for the gallery to decode.
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	@Test
	public void albumShowsTheSnapshotsAndOpensTheTappedOne() throws Exception {
		stored(UID1, NAME1, CODE1);
		saveStore();
		VideoActivity video = startVideo();
		idleUntil("the camera row", 5000, () -> rows(video).size() == 1);
		// Drains the intents started so far, so the next null check sees only what the album click
		// started.
		while (shadowOf(video).getNextStartedActivity() != null) { }
		row(video, 0).findViewById(R.id.albumButton_portrait).performClick();
		// With no snapshots the album button only shows a toast and opens nothing.
		assertEquals(video.getString(R.string.tips_no_snapshot_found), toast());
		assertNull(shadowOf(video).getNextStartedActivity());

		dcim().mkdirs();
		File first = new File(dcim(), "IMG_20250101_080000.jpg"), second = new File(dcim(), "IMG_20250101_090000.jpg");
		// Written in reverse order, so the expected order has to come from the gallery's sort and
		// not from creation.
		jpeg(second);
		jpeg(first);
		// A non-image file that the gallery has to leave out.
		new FileOutputStream(new File(dcim(), "notes.txt")).close();
		row(video, 0).findViewById(R.id.albumButton_portrait).performClick();
		Intent next = shadowOf(video).getNextStartedActivity();
		GridViewGalleryActivity gallery = Robolectric.buildActivity(GridViewGalleryActivity.class, next).setup().get();
		GridView grid = gallery.findViewById(R.id.gridview);
		// Measuring and laying out the grid makes it create its child tiles, which getChildCount
		// then counts.
		grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		grid.layout(0, 0, 480, 800);
		assertEquals(2, grid.getChildCount());

		// Position 1 is the second file after sorting.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		Intent photo = shadowOf(gallery).getNextStartedActivity();
		assertEquals(second.getAbsolutePath(), photo.getStringExtra("filename"));
		assertEquals(new ArrayList<>(Arrays.asList(first.getAbsolutePath(), second.getAbsolutePath())),
				photo.getStringArrayListExtra("Image_files"));
		PhotoViewerActivity viewer = Robolectric.buildActivity(PhotoViewerActivity.class, photo).setup().get();
		// The viewer opens on the page of the tapped picture's index.
		assertEquals(1, ((ViewPager) viewer.findViewById(R.id.awesomepager)).getCurrentItem());
	}
}
