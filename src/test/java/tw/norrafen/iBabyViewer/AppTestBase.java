package tw.norrafen.iBabyViewer;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mars.partial.CameraSet;
import com.mars.partial.DatabaseManager;
import com.mars.partial.DatabaseManagerV1;
import com.mars.partial.DeviceInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.CameraStandIn;
import standin.PushServer;

/** Starts the camera and push stand-ins and gives each test a clean app state (the app keeps much in statics). */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	static final String UID1 = "ABCDEFGHIJKLMNOPQRST", CODE1 = "Abc12!", NAME1 = "Nursery";
	static final String UID2 = "BCDEFGHIJKLMNOPQRSTU", CODE2 = "000000", NAME2 = "Kitchen";
	protected CameraStandIn camera;
	protected PushServer push;
	protected Application app;

	/** Ports: 0 picks free ones (tests); the start command passes the settings' defaults. */
	protected int cameraPort() { return 0; }
	protected int searchPort() { return 0; }
	protected int pushPort() { return 0; }

	@Before
	public void startStandIns() throws Exception {
		camera = new CameraStandIn(320, 240).add(UID1, CODE1, NAME1).add(UID2, CODE2, NAME2);
		camera.start(cameraPort(), searchPort());
		System.setProperty("camera.port", String.valueOf(camera.getPort()));
		System.setProperty("camera.search.port", String.valueOf(camera.getSearchPort()));
		push = new PushServer().start(pushPort());
		System.setProperty("push.url", "http://localhost:" + push.getPort());
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		CameraSet.Finish();
		DatabaseManager.LoadData(new DatabaseManagerV1(app), false);
		DatabaseManager._SystemInfo._IsDebuggerMode = false;
		VideoActivity._DeviceInfoFile = "DevInfo.dat";
		VideoActivity._this = null;
		AddDeviceActivity._this = null;
		SplashScreenActivity.IsCheckedRooted = true;
		MyApplication.acts.clear();
	}

	@After
	public void stopStandIns() {
		CameraSet.Finish();
		camera.stop();
		push.stop();
	}

	/**
	 * Runs the main looper (and its delayed posts) until the condition holds, or fails after three times the time
	 * (room for a slow or busy machine, and Robolectric's warm-up on the first frames of a run).
	 */
	protected static void idleUntil(String what, long ms, BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 3 * ms;
		while (!cond.getAsBoolean()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Stores a camera the way the add-camera page builds it. */
	protected static DeviceInfo stored(String uid, String name, String code) {
		DeviceInfo info = new DeviceInfo(0L, uid, name, uid, "admin", code, "", 180, 2, 0, null);
		DatabaseManager.Add(info);
		return info;
	}

	/** Saves the stored cameras where VideoActivity loads them from, as an earlier run of the app leaves them. */
	protected void saveStore() {
		DatabaseManager.SaveData(new java.io.File(app.getFilesDir(), VideoActivity._DeviceInfoFile).getPath());
	}

	/** Starts VideoActivity as the splash hands over, and waits for its camera list to load. */
	protected VideoActivity startVideo() {
		VideoActivity video = Robolectric.buildActivity(VideoActivity.class, new Intent(app, VideoActivity.class)).setup().get();
		idleUntil("the camera list", 5000, () -> VideoActivity._this == video && ((ListView) video.findViewById(R.id.lstCameraList)) != null);
		return video;
	}

	/** Starts VideoActivity and waits until its rows read as given (e.g. "Nursery [Connected]"). */
	protected VideoActivity startWithRows(String... expected) {
		VideoActivity video = startVideo();
		idleUntil("the rows " + java.util.Arrays.toString(expected), 10000, () -> rows(video).equals(java.util.Arrays.asList(expected)));
		return video;
	}

	/** Lays the camera list out and returns its rows' "name [status]" texts. */
	protected static List<String> rows(Activity video) {
		ListView lv = video.findViewById(R.id.lstCameraList);
		lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 480, 4000);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < lv.getChildCount(); i++) {
			out.add(((TextView) lv.getChildAt(i).findViewById(R.id.camerName)).getText().toString());
		}
		return out;
	}

	/** The row view of one camera. */
	protected static View row(Activity video, int position) {
		rows(video);
		return ((ListView) video.findViewById(R.id.lstCameraList)).getChildAt(position);
	}

	/** The frame the first row shows, or null before one arrives. */
	protected static Bitmap shown(Activity video) {
		Drawable d = ((ImageView) row(video, 0).findViewById(R.id.monitor)).getDrawable();
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
	}
}
