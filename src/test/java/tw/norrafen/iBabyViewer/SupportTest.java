/*
 * Follows the support page, opened from the menu page, through its three entries and checks the
 * intent each one starts. click presses a view and pops the next started intent, which is null
 * when nothing started. open checks that the intent targets the expected class and builds that
 * activity from it. The single test covers the mail form's refusal of empty text and the SENDTO
 * intent it builds. It also checks the FAQ list's size and first entry against the string array,
 * and the website's VIEW intent.
 */
package tw.norrafen.iBabyViewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The support page reached from the menu page, and its e-mail, FAQ and website entries. */
public class SupportTest extends AppTestBase {
	/** Clicks the view and returns the activity that click started. */
	static Intent click(Activity on, int id) {
		on.findViewById(id).performClick();
		return shadowOf(on).getNextStartedActivity();
	}

	static <T extends Activity> T open(Class<T> cls, Intent intent) {
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	@Test
	public void supportEntriesOpenMailFaqAndWebsite() {
		DeviceListActivity menu = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
		SupportActivity support = open(SupportActivity.class, click(menu, R.id.btnSupport));

		SendmailActivity mail = open(SendmailActivity.class, click(support, R.id.txtemail));
		// With both fields empty, send starts nothing and shows the sendmail_empty toast.
		assertNull("no text, no mail", click(mail, R.id.btnMailSend));
		assertEquals(mail.getString(R.string.sendmail_empty), ShadowToast.getTextOfLatestToast().toString());
		((EditText) mail.findViewById(R.id.edtMailSubject)).setText("Night view");
		((EditText) mail.findViewById(R.id.edtMailMessage)).setText("The picture is dark at night.");
		Intent send = click(mail, R.id.btnMailSend);
		assertEquals(Intent.ACTION_SENDTO, send.getAction());
		// The mail is addressed through a mailto URI built from the support_email string, with the
		// subject and text carried as extras.
		assertEquals(Uri.parse("mailto:" + mail.getString(R.string.support_email)), send.getData());
		assertEquals("Night view", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("The picture is dark at night.", send.getStringExtra(Intent.EXTRA_TEXT));

		FAQActivity faq = open(FAQActivity.class, click(support, R.id.iconfaqs));
		ListView questions = faq.findViewById(R.id.lstFAQ);
		String[] expected = faq.getResources().getStringArray(R.array.faq);
		assertEquals(expected.length, questions.getAdapter().getCount());
		// Only the first entry is compared by value; the count check above covers the array's
		// length.
		assertEquals(expected[0], questions.getAdapter().getItem(0));

		// Clicked on the support page, not on the FAQ page opened from it.
		Intent web = click(support, R.id.txtwebsite);
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals(Uri.parse("http://www.vendor.example"), web.getData());
	}
}
