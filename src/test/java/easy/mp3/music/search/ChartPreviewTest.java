/*
 * Drives the chart screens and PreviewActivity against StandInServer, polling the main looper
 * until an activity's task field returns to null. OuterChartActivity lists charts, and a tap
 * starts InnerChartActivity for that chart. A tap there starts PreviewActivity for a result, and
 * its LinkLoadTask turns a song page into one link string: mirror URLs joined by ";;", ending with
 * engine, "::" and the page. Back returns that string, so the chart row is marked loaded and the
 * next preview skips the fetch.
 */
package easy.mp3.music.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import easy.mp3.main.R;
import easy.mp3.stubs.Device;
import easy.mp3.stubs.StandInServer;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** A chart's rows, and the mirror list LinkLoadTask loads for PreviewActivity. */
@RunWith(RobolectricTestRunner.class)
public class ChartPreviewTest {
	/**
	 * Song page on the engine 3 host whose id has mirrors; the mirrors test expects them to end in
	 * 1003.mp3.
	 */
	static final String PAGE = "http://se.example/song?id=1003";

	@Before
	public void setUp() {
		Device.setUp();
		StandInServer.start();
	}

	/**
	 * Tasks finish on another thread but deliver on the main looper, so each round sleeps 50 ms
	 * and drains the looper. After at most 200 rounds (about ten seconds) the final assert turns a
	 * timeout into a failure.
	 */
	static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	/**
	 * The odd name "AC/DC?" and the doubled space in "Some  Band" let the download tests check how
	 * names are cleaned before they are used.
	 */
	static Intent song(String link, int engine, boolean loaded, boolean redownload) {
		return new Intent().putExtra("bundle_song_name", "AC/DC?").putExtra("bundle_artist_name", "Some  Band")
				.putExtra("bundle_album_name", "Best Of").putExtra("bundle_link_loaded", loaded)
				.putExtra("bundle_download_link", link).putExtra("bundle_search_engine", engine)
				.putExtra("bundle_is_redownload", redownload);
	}

	static PreviewActivity preview(Intent intent) throws InterruptedException {
		PreviewActivity p = Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
		// linkTask goes back to null when the load ends, whether it found a link or not.
		await(() -> p.linkTask == null);
		return p;
	}

	static void back(Activity a) {
		// Only key-down is sent; PreviewActivity sets its result inside onKeyDown.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void chartRowOpensPreviewWithLoadedLink() throws Exception {
		OuterChartActivity outer = Robolectric.buildActivity(OuterChartActivity.class).setup().get();
		assertEquals(12, outer.listView.getCount());
		outer.listView.performItemClick(null, 0, 0);
		InnerChartActivity inner = Robolectric.buildActivity(InnerChartActivity.class, shadowOf(outer).getNextStartedActivity()).setup().get();
		await(() -> inner.chartTask == null);
		// Chart code 3273 (position 0) lists songs 1001, 1002 and 1009 of the catalogue.
		assertEquals(3, inner.listView.getCount());
		View row = inner.adapter.getView(0, null, inner.listView);
		assertEquals("1", text(row, R.id.song_order));
		assertEquals("Summer Rain", text(row, R.id.song_name));
		assertEquals("Anna Lee", text(row, R.id.artist_name));

		inner.listView.performItemClick(null, 0, 0);
		ShadowActivity.IntentForResult request = shadowOf(inner).getNextStartedActivityForResult();
		// Request code 10 marks a preview request, and its result updates the tapped row.
		assertEquals(10, request.requestCode);
		PreviewActivity p = preview(request.intent);
		// linkView shows only the first mirror, with its host shortened to "...".
		assertTrue(p.linkView.getText().toString(), p.linkView.getText().toString().matches("http://\\.\\.\\./[^/]+\\.mp3"));

		// Back hands the link to the list, so the next visit skips the fetch.
		back(p);
		shadowOf(inner).receiveResult(request.intent, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
		inner.listView.performItemClick(null, 0, 0);
		Intent again = shadowOf(inner).getNextStartedActivityForResult().intent;
		assertTrue(again.getBooleanExtra("bundle_link_loaded", false));
		assertEquals(p.downloadLink, again.getStringExtra("bundle_download_link"));
	}

	@Test
	public void mirrorsComeFirstThenEngineAndPage() throws Exception {
		// Every part but the last is a mirror of song 1003; the last keeps engine 3 and the page,
		// so the link can be fetched again later.
		String[] parts = preview(song(PAGE, 3, false, false)).downloadLink.split(";;");
		assertTrue(parts.length > 2);
		for (int i = 0; i < parts.length - 1; i++)
			assertTrue(parts[i], parts[i].matches("http://.+/1003\\.mp3"));
		assertEquals("3::" + PAGE, parts[parts.length - 1]);
	}

	@Test
	public void pageWithoutMirrorLeavesLinkUnloaded() throws Exception {
		// This page id has no mirror, so the link stays empty, a failure toast shows, and back
		// returns RESULT_CANCELED.
		PreviewActivity p = preview(song("http://se.example/song?id=999999", 3, false, false));
		assertEquals("Load link failed, please check your network and turn on WiFi if possible", ShadowToast.getTextOfLatestToast());
		assertEquals("", p.linkView.getText().toString());
		back(p);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(p).getResultCode());
	}

	@Test
	public void redownloadReturnsFreshLinkAtOnce() throws Exception {
		// With the redownload flag set, the activity finishes as soon as the link loads and
		// returns RESULT_OK with the fresh link string.
		PreviewActivity p = preview(song(PAGE, 3, false, true));
		assertTrue(p.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
		String link = shadowOf(p).getResultIntent().getStringExtra("bundle_download_link");
		assertTrue(link, link.matches("http://.+\\.mp3;;.*3::" + PAGE.replace("?", "\\?")));
	}
}
