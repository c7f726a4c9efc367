/*
 * Exercises live view through play(), which stores Nursery, waits for its row to connect and
 * presses play until a frame reaches the row's monitor image. The ActivityController kept in a
 * field lets tests pause, stop, restart and change the configuration of that same VideoActivity.
 * Audio, talk and rate checks read back through CameraSet's MetaClient and the camera server's
 * counters, so most steps wait with idleUntil rather than asserting at once. Two tests reset a
 * private static flag by reflection so that the once-per-process device-info check runs again.
 */
package tw.norrafen.iBabyViewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mars.cloud.AbstractObject;
import com.mars.cloud.MetaClient;
import com.mars.cloud.P2PTunnel;
import com.mars.partial.CameraSet;
import com.mars.partial.DatabaseManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Live view (portrait and landscape) and its snapshot, listen, talk, firmware notice and rate report. */
public class LiveViewTest extends AppTestBase {
	/**
	 * Set by play(); only tests that call play() use it, to drive lifecycle and configuration
	 * changes.
	 */
	private ActivityController<VideoActivity> controller;

	/** Starts the list with Nursery connected and presses its play button; returns once a frame shows in the row. */
	private VideoActivity play() {
		stored(UID1, NAME1, CODE1);
		saveStore();
		// The controller is kept, not only the activity, so that later steps can pause, stop,
		// restart and reconfigure it.
		controller = Robolectric.buildActivity(VideoActivity.class, new Intent(app, VideoActivity.class)).setup();
		VideoActivity video = controller.get();
		idleUntil("the connected row", 10000, () -> rows(video).equals(Arrays.asList("Nursery [Connected]")));
		row(video, 0).findViewById(R.id.startPlay).performClick();
		// shown() returns null until the monitor holds a BitmapDrawable, so this waits for the
		// first decoded frame.
		idleUntil("a frame in the row", 10000, () -> shown(video) != null);
		return video;
	}

	/** The device-info check runs once per process, at the first connected status: make this start the first. */
	private static void firstConnectedStatusAgain() throws Exception {
		Field f = VideoActivity.class.getDeclaredField("_IsGetDeviceInfo");
		f.setAccessible(true);
		// The field is static, so the target object passed is null; without this reset, an earlier
		// test in the same process would already have used up the check.
		f.setBoolean(null, true);
	}

	@Test
	public void playShowsFramesAndStopKeepsTheLastAsSnapshot() {
		VideoActivity video = play();
		Bitmap first = shown(video);
		// The camera server was built at 320x240, so decoded frames keep that size.
		assertEquals(320, first.getWidth());
		assertEquals(240, first.getHeight());
		// Compares references: a different Bitmap object shows that a later frame was decoded, not
		// only that the first one is still displayed.
		idleUntil("the resolution and later frames", 5000, () -> shown(video) != first
				&& ((TextView) row(video, 0).findViewById(R.id.resolution)).getText().toString().equals("320x240"));
		Bitmap last = shown(video);
		// Stopping while streaming keeps the last frame as the camera's first snapshot; sameAs
		// compares pixels and config, so a copy of that frame also passes.
		controller.pause().stop();
		Bitmap snapshot = DatabaseManager.Get(0).Snapshots[0];
		assertTrue(snapshot.sameAs(last));
		// After restart the row must show that very snapshot object (==), not a newly streamed
		// frame.
		controller.restart().resume();
		idleUntil("the snapshot in the row", 5000, () -> shown(video) == snapshot);
		// Reloading from the file shows the snapshot was persisted, not only held in
		// DatabaseManager's memory.
		DatabaseManager.LoadData(VideoActivity._DeviceInfoFile);
		assertTrue(DatabaseManager.Get(0).Snapshots[0].sameAs(last));
	}

	@Test
	public void landscapeShowsTheStreamFullScreenWithPopupControls() {
		VideoActivity video = play();
		// setQualifiers switches to landscape, and configurationChange delivers that to the
		// running activity instead of building a new one.
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange();
		ImageView full = video.findViewById(R.id.ivVideoPlay);
		// In landscape the frames go to ivVideoPlay and the controls sit in a PopupWindow, so both
		// must appear.
		idleUntil("frames full screen and the popup controls", 5000, () -> full.getDrawable() instanceof BitmapDrawable
				&& shadowOf(app).getLatestPopupWindow() != null
				&& shadowOf(app).getLatestPopupWindow().isShowing());
		assertEquals(320, ((BitmapDrawable) full.getDrawable()).getBitmap().getWidth());
		// The popup's audio button must turn on listening on channel 0, as the portrait button
		// does.
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.audioButton_portrait2).performClick();
		idleUntil("listening from the popup", 5000, () -> CameraSet.GetMetaClient(UID1).IsAudioEnable(0));
	}

	@Test
	public void audioButtonListensAndTakesTurnsWithTalk() {
		VideoActivity video = play();
		MetaClient.Client client = CameraSet.GetMetaClient(UID1);
		AtomicInteger heard = new AtomicInteger();
		// Counts raw audio callbacks, so the test sees audio actually arriving, not only the
		// enable flag.
		client.AddAudioCallback(new AbstractObject.IAudioDataCallback() {
			@Override
			protected boolean OnRawData(int channel, int codec, Object data, int size, long pts) {
				heard.incrementAndGet();
				return true;
			}
		});
		View audio = row(video, 0).findViewById(R.id.audioButton_portrait);
		View mic = row(video, 0).findViewById(R.id.microphoneButton_portrait);
		audio.performClick();
		assertTrue(client.IsAudioEnable(0));
		idleUntil("the camera's audio", 5000, () -> heard.get() > 0);
		// Audio and talk take turns: starting talk turns listening off, pressing audio again ends
		// talk at the camera and resumes listening, and a final press turns listening off.
		mic.performClick();
		assertFalse(client.IsAudioEnable(0));
		// getTalkingCount is the camera server's count of clients talking to this UID.
		idleUntil("talk at the camera", 5000, () -> camera.getTalkingCount(UID1) == 1);
		audio.performClick();
		assertTrue(client.IsAudioEnable(0));
		idleUntil("talk off at the camera", 5000, () -> camera.getTalkingCount(UID1) == 0);
		audio.performClick();
		assertFalse(client.IsAudioEnable(0));
	}

	@Test
	public void microphoneTalksUnlessAnotherClientDoes() {
		VideoActivity video = play();
		View mic = row(video, 0).findViewById(R.id.microphoneButton_portrait);
		mic.performClick();
		idleUntil("talk at the camera", 5000, () -> camera.getTalkingCount(UID1) == 1);
		mic.performClick();
		idleUntil("talk off at the camera", 5000, () -> camera.getTalkingCount(UID1) == 0);
		// A second client with its own tunnel to the same camera; finally releases it so its link
		// does not outlive the test.
		P2PTunnel other = new P2PTunnel(UID1, "admin", CODE1);
		try {
			idleUntil("the other client", 5000, () -> other.IsConnected(0));
			// Now the other client alone makes the count 1, so pressing the microphone here must
			// be refused.
			other.SetTalking_NEW(0, true, 4, 3);
			idleUntil("the other client talking", 5000, () -> camera.getTalkingCount(UID1) == 1);
			mic.performClick();
			String busy = video.getString(R.string.txtOtherTalkbacking);
			// The refusal shows only as a toast carrying txtOtherTalkbacking.
			idleUntil("the busy toast", 5000, () -> busy.equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			other.Release();
		}
	}

	@Test
	public void newerFirmwareIsAnnouncedAndFirstSeenOnlyRecorded() throws Exception {
		firstConnectedStatusAgain();
		// The app records each camera's firmware version in these preferences under the UID plus
		// _RX.
		SharedPreferences fw = app.getSharedPreferences("fwversion", Context.MODE_PRIVATE);
		// Nursery was last recorded at 100 and the camera server now reports 101; Kitchen keeps
		// the server's default version and has no record yet.
		fw.edit().putString(UID1 + "_RX", "100").commit();
		camera.setVersions(UID1, "101", "0");
		stored(UID1, NAME1, CODE1);
		stored(UID2, NAME2, CODE2);
		saveStore();
		startVideo();
		idleUntil("both versions recorded", 10000, () -> "101".equals(fw.getString(UID1 + "_RX", null))
				&& "100".equals(fw.getString(UID2 + "_RX", null)));
		List<String> notices = new ArrayList<String>();
		// Keeps only AlertDialog messages that contain " from ", which singles out update notices
		// among the other dialogs.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			CharSequence m = d instanceof AlertDialog ? shadowOf((AlertDialog) d).getMessage() : null;
			if (m != null && m.toString().contains(" from ")) notices.add(m.toString());
		}
		// Exactly one notice is expected: Kitchen's first-seen version is only recorded.
		assertEquals(Arrays.asList("Firmware updated from 100 to 101."), notices);
	}

	@Test
	public void rateIsReportedEachSecondWhileStreaming() throws Exception {
		firstConnectedStatusAgain();
		play();
		idleUntil("a rate report", 10000, () -> {
			// The report array holds frames per second in r[0] and bytes in r[1], as the checks
			// below read it.
			int[] r = camera.getLastRate(UID1);
			return r != null && r[0] > 0 && r[1] > 0;
		});
		int[] rate = camera.getLastRate(UID1);
		// The bounds are loose: at most 20 fps, and between 1000 and 100000 bytes per frame,
		// computed as bytes / fps; for example, 15 fps with 300000 bytes gives 20000.
		assertTrue("fps " + rate[0], rate[0] <= 20);
		assertTrue("bytes a frame " + rate[1] / rate[0], rate[1] / rate[0] > 1000 && rate[1] / rate[0] < 100000);
		// Waits for a different array reference, which is how a later report shows up here.
		idleUntil("the next report", 5000, () -> camera.getLastRate(UID1) != rate);
	}
}
