/*
 * Checks both ways from PreviewActivity to DownloadService for a link that is already loaded, so
 * no fetch runs. Engine 0 uses the Download button. Engine 3 starts a preview, waits for the
 * PreviewTask player to play, then presses the positive button of that task's progress dialog.
 * Either way a tag dialog opens filled from the cleaned intent extras, and confirming it starts
 * DownloadService with the cleaned tags, the full link string and a file path under
 * App.downloadLocation.
 */
package easy.mp3.music.search;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import easy.mp3.dlv6.download.DownloadService;
import easy.mp3.main.App;
import easy.mp3.main.R;
import easy.mp3.stubs.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Preview plays the first mirror; Download (button or preview dialog) → tag dialog 49 → DownloadService. */
@RunWith(RobolectricTestRunner.class)
public class PreviewDownloadTest {
	/**
	 * Two mirrors of song 1001 followed by engine 0 and its page, in the form LinkLoadTask
	 * produces.
	 */
	static final String LINK = "http://dl1.example/files/1001.mp3;;http://dl2.example/files/1001.mp3;;0::http://x.example/p";

	@Before
	public void setUp() {
		Device.setUp();
		// The location ends in '/', and the file name is appended to it directly in the expected
		// path.
		App.downloadLocation = "/sdcard/music/";
	}

	static void fill(AlertDialog d, int id, String value) {
		((EditText) d.findViewById(id)).setText(value);
	}

	@Test
	public void downloadSavesUnderTaggedNameWithEngineExtension() throws Exception {
		// Engine 0 (charts) saves .m4a through the Download button; engine 3 .mp3 through the
		// preview dialog's Download.
		for (int engine : new int[] { 0, 3 }) {
			PreviewActivity p = Robolectric.buildActivity(PreviewActivity.class, ChartPreviewTest.song(LINK, engine, true, false)).setup().get();
			// The loaded flag makes the activity show the first mirror at once, with its host
			// shortened to "...".
			assertEquals("http://.../1001.mp3", p.linkView.getText().toString());
			if (engine == 0) {
				p.findViewById(R.id.btn_download).performClick();
			} else {
				p.findViewById(R.id.btn_preview).performClick();
				PreviewTask task = p.previewTask.get();
				// The preview dialog's Download is pressed only while the player is playing, as a
				// user would see it.
				ChartPreviewTest.await(() -> task.player != null && task.player.isPlaying());
				task.progressDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
				shadowOf(Looper.getMainLooper()).idle();
			}
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			// Extras are shown lower-cased and cleaned: "AC/DC?" becomes "ac dc" and "Some  Band"
			// becomes "some band".
			assertEquals("ac dc", ((EditText) d.findViewById(R.id.et_song_name)).getText().toString());
			assertEquals("some band", ((EditText) d.findViewById(R.id.et_artist_name)).getText().toString());
			fill(d, R.id.et_song_name, "My Song");
			fill(d, R.id.et_album_name, " Best Of ");
			// Edited values are trimmed and lower-cased on confirm, so " Best Of " is sent as
			// "best of".
			d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();

			Intent service = shadowOf(p).getNextStartedService();
			assertEquals(DownloadService.class.getName(), service.getComponent().getClassName());
			assertEquals("my song", service.getStringExtra("bundle_song_name"));
			assertEquals("some band", service.getStringExtra("bundle_artist_name"));
			assertEquals("best of", service.getStringExtra("bundle_album_name"));
			assertEquals(LINK, service.getStringExtra("bundle_download_link"));
			// The name joins the tags with underscores for spaces, each ended by '#'; the
			// extension follows the engine, .m4a for 0 and .mp3 for 3.
			assertEquals("/sdcard/music/my_song#some_band#best_of#" + (engine == 0 ? ".m4a" : ".mp3"), service.getStringExtra("bundle_file_path"));
		}
	}
}
