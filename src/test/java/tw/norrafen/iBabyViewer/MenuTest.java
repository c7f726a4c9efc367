/*
 * Covers the menu page opened from VideoActivity and how the app reacts to connectivity
 * broadcasts. The first test waits for two connected rows, follows the menu and support intents by
 * hand, and checks that the menu lists the same "name [status]" texts. The second clears
 * NetworkStateReceiver's static type flags, then uses broadcast() to move through none, mobile,
 * mobile again, Wi-Fi and no network. Only a change of network type reconnects dropped cameras,
 * and losing the network closes the links at the camera server.
 */
package tw.norrafen.iBabyViewer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The menu page, and network changes. */
public class MenuTest extends AppTestBase {

	@Test
	public void menuListsTheCamerasAndLeadsToSupport() {
		stored(UID1, NAME1, CODE1);
		stored(UID2, NAME2, CODE2);
		saveStore();
		VideoActivity video = startVideo();
		List<String> connected = Arrays.asList("Nursery [Connected]", "Kitchen [Connected]");
		idleUntil("the connected rows", 10000, () -> rows(video).equals(connected));
		// Clicking only records the intent, so the test builds DeviceListActivity from it.
		video.findViewById(R.id.ivMenu).performClick();
		Intent intent = shadowOf(video).getNextStartedActivity();
		assertEquals(DeviceListActivity.class.getName(), intent.getComponent().getClassName());
		DeviceListActivity menu = Robolectric.buildActivity(DeviceListActivity.class, intent).setup().get();
		ListAdapter list = ((ListView) menu.findViewById(R.id.lstDevices)).getAdapter();
		assertEquals(2, list.getCount());
		// The menu's items are the same strings that the main list's rows show.
		assertEquals(connected, Arrays.asList(list.getItem(0), list.getItem(1)));
		menu.findViewById(R.id.btnSupport).performClick();
		assertEquals(SupportActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aNewNetworkTypeReconnectsTheCamerasAndNoNetworkClosesThem() throws Exception {
		// Checks that Robolectric created the app's own MyApplication before relying on its
		// broadcast handling.
		assertTrue(app instanceof MyApplication);
		// Both flags are static and outlive earlier tests, so they are cleared to start from no
		// type seen; otherwise the first mobile broadcast could count as a repeat.
		for (String flag : new String[]{"_IsMobileConnected", "_IsWifiConnected"}) {
			Field f = NetworkStateReceiver.class.getDeclaredField(flag);
			f.setAccessible(true);
			f.setBoolean(null, false);
		}
		stored(UID1, NAME1, CODE1);
		saveStore();
		VideoActivity video = startWithRows("Nursery [Connected]");

		dropAndBroadcast(video, ConnectivityManager.TYPE_MOBILE); // none -> mobile
		idleUntil("the reconnected row", 10000, () -> rows(video).equals(Arrays.asList("Nursery [Connected]")));
		dropAndBroadcast(video, ConnectivityManager.TYPE_MOBILE); // the same type again: left alone
		// Advances looper time with no condition, because the point is that nothing happens: the
		// same type must not reconnect, so the row stays failed.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1100)); // the list's next refresh
		assertEquals(Arrays.asList("Nursery [Connection failed]"), rows(video));
		broadcast(ConnectivityManager.TYPE_WIFI); // mobile -> Wi-Fi
		idleUntil("the reconnected row", 10000, () -> rows(video).equals(Arrays.asList("Nursery [Connected]")));

		broadcast(-1); // no network
		idleUntil("the closed row", 10000, () -> rows(video).equals(Arrays.asList("Nursery [Disconnected]")));
		// A client count of 0 shows that the camera server saw every link closed, not only that
		// the row text changed.
		idleUntil("the camera to see the link closed", 10000, () -> camera.getClientCount() == 0);
	}

	/**
	 * Drops the links and waits for the failed row first, so any later reconnect can only come
	 * from the broadcast.
	 */
	private void dropAndBroadcast(VideoActivity video, int type) {
		camera.dropAll();
		idleUntil("the dropped row", 10000, () -> rows(video).equals(Arrays.asList("Nursery [Connection failed]")));
		broadcast(type);
	}

	/** Makes the given network type the active one (-1: none) and sends the system's connectivity broadcast. */
	private void broadcast(int type) {
		// -1 maps to no active network; otherwise a connected NetworkInfo of the given type is
		// built.
		NetworkInfo active = type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(active);
		// The broadcast is handled on the main looper, so idle() runs the receiver before the
		// caller's waits begin.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(getMainLooper()).idle();
	}
}
