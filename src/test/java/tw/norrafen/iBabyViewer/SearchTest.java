/*
 * Exercises the add-camera form's LAN search dialog. The test gives the camera fixture from
 * AppTestBase a network address and adds a camera with a bad UID. It then opens the search, waits
 * for results, adds a third camera, refreshes and taps a row. found reads each row back through
 * the list's adapter, so the asserts compare the "uid ip" text the user would see.
 */
package tw.norrafen.iBabyViewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** AddDeviceActivity Search / Refresh lists the cameras on the LAN (uid, ip); a tap fills the UID field. */
public class SearchTest extends AppTestBase {
	/** The rows "uid ip" as the result list's adapter draws them. */
	private static List<String> found(ListView lst) {
		ListAdapter adapter = lst.getAdapter();
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// A null convertView makes the adapter build a fresh row for each position, so rows
			// are read even if the ListView never laid them out.
			View row = adapter.getView(i, null, lst);
			out.add(((TextView) row.findViewById(R.id.uid)).getText() + " " + ((TextView) row.findViewById(R.id.ip)).getText());
		}
		return out;
	}

	@Test
	public void searchListsTheCamerasAndATapFillsTheUid() {
		camera.setNetwork("192.168.1.23", "192.168.1.1", "255.255.255.0");
		camera.add("SHORTUID", "Abc12!", "Bad"); // not 20 characters: left out
		AddDeviceActivity add = Robolectric.buildActivity(AddDeviceActivity.class).setup().get();
		add.findViewById(R.id.btnSearch).performClick();
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		ListView lst = dlg.findViewById(R.id.lstSearchResult);
		View refresh = dlg.findViewById(R.id.btnRefresh);
		// The search finishes asynchronously, so this waits until Refresh is enabled again and at
		// least one row exists; the 10000 ms bound fails the test instead of hanging it.
		idleUntil("the search", 10000, () -> refresh.isEnabled() && lst.getCount() > 0);
		assertEquals(Arrays.asList(UID1 + " 192.168.1.23", UID2 + " 192.168.1.23"), found(lst));
		String uid3 = "CDEFGHIJKLMNOPQRSTUV";
		camera.add(uid3, "Abc12!", "Garage");
		refresh.performClick();
		// The count reaches 3 only if Refresh runs a new search and finds uid3, which was added
		// after the first search.
		idleUntil("the refreshed search", 10000, () -> refresh.isEnabled() && lst.getCount() == 3);
		assertEquals(uid3 + " 192.168.1.23", found(lst).get(2));
		// Position 2 and id 2 pick the third row, the uid3 one; the UID field must then hold uid3
		// and the dialog must be closed.
		lst.performItemClick(null, 2, 2);
		assertEquals(uid3, ((TextView) add.findViewById(R.id.edtUID)).getText().toString());
		assertFalse(dlg.isShowing());
	}
}
