/*
 * Checks the licence dialog that SearchActivity shows instead of the preview once the stored
 * download_number passes 400. setUp seeds 400, adds one result row and taps it; the tap raises the
 * count to 401, shows dialog d and starts no activity. Each test then fills d's username and
 * licence fields, presses verify, and waits with SearchActivityTest.await. It counts requests to
 * license.example to tell local rejections from checks that reach the server.
 */
package easy.mp3.music.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import easy.mp3.main.R;
import easy.mp3.stubs.Device;
import easy.mp3.stubs.StandInServer;

import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Past 400 taps on results dialog 15 asks for a licence, which the stand-in never grants. */
@RunWith(RobolectricTestRunner.class)
public class LicenseDialogTest {
	SearchActivity a;
	Dialog d;
	SharedPreferences prefs;

	@Before
	public void setUp() {
		Device.setUp();
		StandInServer.start();
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences("prefs_gml", Context.MODE_PRIVATE);
		// commit writes at once, so the activity built next reads 400 from the preferences.
		prefs.edit().putInt("download_number", 400).commit();
		a = Robolectric.buildActivity(SearchActivity.class).setup().get();
		// One empty result map gives the list a position 0 to tap.
		a.results.add(new HashMap<String, Object>());
		a.listView.performItemClick(null, 0, 0);
		d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertEquals(401, prefs.getInt("download_number", 0));
		assertEquals(null, shadowOf(a).getNextStartedActivity());
	}

	void submit(String user, String license) throws InterruptedException {
		((EditText) d.findViewById(R.id.et_username)).setText(user);
		((EditText) d.findViewById(R.id.et_license)).setText(license);
		d.findViewById(R.id.btn_verify).performClick();
		SearchActivityTest.await(a);
	}

	@Test
	public void refusedTriesThenMailToSupport() throws Exception {
		// Hits are read as a baseline because the server's counter is not reset between tests.
		int asked = StandInServer.hits("license.example");
		// A username without '@' and a licence of only three groups are refused locally: the toast
		// shows, pageIndex stays 0 and no request is sent.
		submit("me.example.com", "ABCD-EFGH-IJKL-MNOP");
		submit("me@example.com", "ABCD EFGH IJKL");
		assertEquals("Invalid username or license!", ShadowToast.getTextOfLatestToast());
		assertEquals(0, a.pageIndex);
		assertEquals(asked, StandInServer.hits("license.example"));

		// Three well-formed attempts each reach the server once and fail; premiumMemberType stays
		// 0 in the field and in the preferences, and the dialog stays open.
		for (int i = 1; i <= 3; i++) {
			ShadowToast.reset();
			submit("me@example.com", "ABCD EFGH IJKL MNOP");
			assertEquals(a.getString(R.string.toast_verify_failure), ShadowToast.getTextOfLatestToast());
			assertEquals(asked + i, StandInServer.hits("license.example"));
			assertEquals(0, a.premiumMemberType);
			assertEquals(0, prefs.getInt("premium_member_type", 0));
			assertTrue(d.isShowing());
		}
		// The fourth attempt sends no request. Instead the dialog closes and a mail chooser opens,
		// addressed to support, whose text carries the licence with its spaces removed.
		submit("me@example.com", "ABCD EFGH IJKL MNOP");
		assertEquals(asked + 3, StandInServer.hits("license.example"));
		assertFalse(d.isShowing());
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("support@app.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("license: ABCDEFGHIJKLMNOP"));
	}

	@Test
	public void buyOpensDonatePageAndCancelCloses() {
		// Buy opens the donate page in a view intent; Cancel then dismisses the dialog.
		d.findViewById(R.id.btn_buy).performClick();
		Intent view = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://app.example/donate/index.php", view.getDataString());
		d.findViewById(R.id.btn_cancel).performClick();
		assertFalse(d.isShowing());
	}
}
