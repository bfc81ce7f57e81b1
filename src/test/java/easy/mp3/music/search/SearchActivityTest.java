/*
 * Runs keyword searches on SearchActivity against StandInServer. Dialog 12 picks engine group A to
 * D; each group queries two hosts, and each host's parser tags its rows with a code in
 * key_search_engine. await polls until both searchTask and songLoadTask are null. row finds the
 * catalogue song a parser produced, checks its fields, and fetches its link with the cookie and
 * referer from App.nativeLib to prove the link reaches the server. Results are maps in a.results,
 * which the adapter shows and which the preview result updates in place.
 */
package easy.mp3.music.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import easy.mp3.main.App;
import easy.mp3.main.R;
import easy.mp3.main.Util;
import easy.mp3.stubs.Device;
import easy.mp3.stubs.StandInServer;

import java.util.Map;

import org.apache.commons.httpclient.methods.GetMethod;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Keyword search on engines A-D, their eight parsers, the fallback chain and paging. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
	SearchActivity a;
	/**
	 * The song every row lookup expects; the group D test replaces both.
	 */
	String title = "Summer Rain", artist = "Anna Lee";

	@Before
	public void setUp() {
		Device.setUp();
		StandInServer.start();
		a = Robolectric.buildActivity(SearchActivity.class).setup().get();
	}

	static void await(SearchActivity a) throws InterruptedException {
		// Both tasks must be idle, because a search can start a follow-up song load; 300 rounds of
		// 50 ms allow about fifteen seconds.
		for (int i = 0; i < 300 && (a.searchTask != null || a.songLoadTask != null); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertNull(a.searchTask);
		assertNull(a.songLoadTask);
	}

	void type(String keyword) {
		((EditText) a.findViewById(R.id.et_name)).setText(keyword);
	}

	/** Picks engine e in dialog 12, which searches the typed keyword again. */
	void engine(int e) throws InterruptedException {
		a.engineButton.performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(e);
		await(a);
		assertEquals(e, a.engineIndex);
		// The button shows the group letter padded with spaces, so e = 2 gives " C ".
		assertEquals(" " + (char) ('A' + e) + " ", a.engineButton.getText().toString());
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void keywordSearchListsRowsAndTapOpensPreview() throws Exception {
		type(" rain ");
		a.searchButton.performClick();
		await(a);
		assertEquals(View.VISIBLE, a.listView.getVisibility());
		assertTrue(a.results.size() >= 2);
		View row = a.adapter.getView(0, null, a.listView);
		assertTrue(text(row, R.id.song_name).toLowerCase().contains("rain"));
		assertFalse(text(row, R.id.artist_name).isEmpty());

		a.listView.performItemClick(null, 0, 0);
		ShadowActivity.IntentForResult req = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(10, req.requestCode);
		assertEquals(PreviewActivity.class.getName(), req.intent.getComponent().getClassName());
		Map<?, ?> first = (Map<?, ?>) a.results.get(0);
		assertEquals(first.get("key_song_name"), req.intent.getStringExtra("bundle_song_name"));
		assertEquals(first.get("key_download_link"), req.intent.getStringExtra("bundle_download_link"));
		assertEquals(first.get("key_search_engine"), req.intent.getIntExtra("bundle_search_engine", -1));
		// A RESULT_OK carrying a new link overwrites the row map's link and marks it loaded, so
		// the next tap passes it on without a fetch.
		shadowOf(a).receiveResult(req.intent, Activity.RESULT_OK, new Intent().putExtra("bundle_download_link", "http://dl1.example/x.mp3"));
		assertEquals("http://dl1.example/x.mp3", first.get("key_download_link"));
		assertEquals(Boolean.TRUE, first.get("key_link_loaded"));
	}

	/** The row of title (catalogue) from parser code; its link must reach the stand-in. */
	Map<?, ?> row(int code, String album, String size, boolean loaded) throws Exception {
		Map<?, ?> r = null;
		for (Object o : a.results) {
			Map<?, ?> m = (Map<?, ?>) o;
			// Rows are scanned to the end, so the last row matching both code and title is the one
			// checked.
			if (m.get("key_search_engine").equals(code) && title.equals(m.get("key_song_name"))) r = m;
		}
		assertTrue("parser " + code + " " + a.results, r != null);
		assertEquals(artist, r.get("key_artist_name"));
		assertEquals(album, r.get("key_album_name"));
		assertTrue(r.get("key_song_size").toString(), r.get("key_song_size").toString().matches(size));
		assertEquals(loaded, r.get("key_link_loaded"));
		String link = r.get("key_download_link").toString();
		// Loaded links end with ";;" and the parser code; the codes here have one digit, so
		// cutting three characters leaves the bare URL.
		if (loaded) {
			assertTrue(link, link.endsWith(";;" + code));
			link = link.substring(0, link.length() - 3);
		}
		// The request must return 200, which shows the parsed link points at a file the server
		// really serves.
		GetMethod get = new GetMethod(link);
		get.addRequestHeader("Cookie", App.nativeLib.getSsCookie(a));
		get.addRequestHeader("Referer", App.nativeLib.getSsRefer(a));
		try {
			assertEquals(link, 200, App.httpManager.executeMethod(get));
		} finally {
			get.releaseConnection();
		}
		return r;
	}

	@Test
	public void groupA_GgHtmlAndSsJson() throws Exception {
		type("rain");
		engine(0);
		row(5, "Blue Days", "\\d+(\\.\\d+)?M", false);
		String link = row(7, "Blue Days", "\\d+kbps   0:20", true).get("key_download_link").toString();
		assertTrue(link, link.matches("http://stream\\d+\\.ss\\.example/mp3/\\d+\\.mp3;;7"));
	}

	@Test
	public void groupB_WkHtmlAndMxJson() throws Exception {
		type("rain");
		engine(1);
		row(6, "Blue Days", "", false);
		row(2, "Blue Days", "", true);
	}

	@Test
	public void groupC_HashListAndPageBean() throws Exception {
		type("rain");
		engine(2);
		// For parser 0, key must be the md5 of the hash parameter with a.hashSuffix, recomputed
		// here from the link itself.
		String link = row(0, "Blue Days", "\\d+kbps   0:20", false).get("key_download_link").toString();
		String hash = link.substring(link.indexOf("hash=") + 5, link.indexOf("&key="));
		assertTrue(link.endsWith("&key=" + Util.md5(hash, a.hashSuffix)));
		row(1, "", "128kbps .+", false);
	}

	@Test
	public void groupD_DbXmlAndGsHtml() throws Exception {
		title = "Highway Star";
		artist = "Steel Wheels";
		type("ay");
		engine(3);
		// "ay" matches 1001, 1002 and 1013; gs leaves out sizes starting with "0": only 1013 (70 s) is 1M.
		assertEquals(4, a.results.size());
		row(4, "Long Haul", "128kbps 1:10", false);
		row(3, "Long Haul", "1\\.\\dM", false);
	}

	@Test
	public void emptyGroupsFallBackToDThenToast() throws Exception {
		// A blank keyword starts no task at all.
		type("  ");
		a.searchButton.performClick();
		assertNull(a.searchTask);
		String[] hosts = { "gg.example", "ss.example", "wk.example", "mx.example", "gk.example", "se.example", "db.example", "gs.example" };
		int[] hits = new int[8];
		// Each host's hit count is recorded so the next search can be shown to try every host
		// exactly once.
		for (int i = 0; i < 8; i++) hits[i] = StandInServer.hits(hosts[i]);
		type("qqxzzq");
		a.searchButton.performClick();
		await(a);
		// A keyword nothing matches walks through groups A to D in turn. Each of the eight hosts
		// is asked once, the search stops on D with that group selected, and a "No result" toast
		// shows.
		for (int i = 0; i < 8; i++) assertEquals(hosts[i], hits[i] + 1, StandInServer.hits(hosts[i]));
		assertEquals(3, a.engineIndex);
		assertEquals(" D ", a.engineButton.getText().toString());
		assertEquals(0, a.results.size());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("No result was found!"));
	}

	@Test
	public void footerAppendsNextPage() throws Exception {
		type("a");
		engine(2);
		int first = a.results.size();
		Object top = a.results.get(0);
		// The footer loads page 2 and appends its rows after the existing ones, so the first row
		// stays the same object.
		a.footerView.performClick();
		await(a);
		assertEquals(2, a.page);
		assertTrue(a.results.size() > first);
		assertTrue(top == a.results.get(0));
	}
}
