/*
 * Drives PlayerActivity and the PlayerService it starts under Robolectric, on a song table rebuilt
 * before each test from three small files. The static helpers are shared with PlayerServiceTest:
 * addSongs fills the table and download folder, and open builds the activity and runs the service
 * it asked for. cleanUp waits for queued background tasks and destroys the service. It then resets
 * the static App state the next test would otherwise inherit.
 */
package easy.mp3.dlv6.player;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import easy.mp3.main.App;
import easy.mp3.main.R;
import easy.mp3.main.RepeatMode;
import easy.mp3.stubs.Device;
import easy.mp3.stubs.StandInServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.concurrent.FutureTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {
	/**
	 * Index i of TITLES and PATHS describes the same song.
	 */
	static final String[] TITLES = { "Summer Rain", "Night Train", "Golden Road" };
	/**
	 * Filled by addSongs; other tests pass these paths to the song and playlist tables.
	 */
	static final String[] PATHS = new String[3];

	static void idle() {
		// Runs the main looper's queued work, such as posted callbacks and AsyncTask results.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void write(String path, String text) throws Exception {
		try (FileOutputStream out = new FileOutputStream(path)) {
			out.write(text.getBytes("utf-8"));
		}
	}

	/** Three songs, newest first in this order (catalogue titles); the marked ones have no file. */
	static void addSongs(boolean... missing) throws Exception {
		Device.setUp();
		StandInServer.start();
		// Deleting all rows keeps songs from earlier tests out of the list positions asserted
		// here.
		App.database.getWritableDatabase().delete("songs", null, null);
		new File(App.downloadLocation).mkdirs();
		for (int i = 0; i < 3; i++) {
			PATHS[i] = App.downloadLocation + "song" + i + ".mp3";
			// A song marked missing still gets a row, so it is in the list but not on disk.
			if (i >= missing.length || !missing[i]) write(PATHS[i], "x");
			// The time value drops by one per index, so song 0 is newest; only song 2 has another
			// artist.
			App.database.songTable.insertSong(PATHS[i], TITLES[i], i == 2 ? "The Rivermen" : "Anna Lee", "Album", "music", "Pop", "0:30", 3000000000000L - i);
		}
		// Cleared so no list from a previous test is reused.
		App.playerCursor = null;
	}

	static void cleanUp() throws Exception {
		// Lets the lyric and art tasks still running finish here, not inside the next test.
		FutureTask<Void> drained = new FutureTask<Void>(() -> null);
		// SERIAL_EXECUTOR runs tasks one at a time in order, so once this empty task finishes,
		// every AsyncTask queued before it has finished too.
		AsyncTask.SERIAL_EXECUTOR.execute(drained);
		drained.get(10, SECONDS);
		// Delivers those tasks' results on the main thread before the service is destroyed.
		idle();
		if (App.playerService != null) App.playerService.onDestroy();
		App.playerCursor = null;
		App.database.getWritableDatabase().delete("songs", null, null);
		// Repeat and shuffle are static, so they are set back for the next test.
		App.repeatMode = RepeatMode.OFF;
		App.shuffleOn = false;
	}

	/** Opens the player as Home's Player button does and runs the service it starts. */
	static PlayerActivity open() {
		PlayerActivity a = Robolectric.buildActivity(PlayerActivity.class).setup().get();
		// Robolectric records but does not run the service the activity starts; the recorded
		// intent is replayed into a real service here.
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		Robolectric.buildService(PlayerService.class, i).create().startCommand(0, 1);
		idle();
		return a;
	}

	@Before
	public void setUp() throws Exception {
		addSongs();
	}

	@After
	public void tearDown() throws Exception {
		cleanUp();
	}

	@Test
	public void playThenNext() {
		PlayerActivity a = open();
		assertFalse(PlayerService.isPlaying());
		// Play starts song 0 and Next moves to song 1, Night Train; the info line joins title,
		// artist and album.
		a.findViewById(R.id.btn_play).performClick();
		a.findViewById(R.id.btn_next).performClick();
		idle();
		assertTrue(PlayerService.isPlaying());
		assertEquals("Night Train - Anna Lee - Album", ((TextView) a.findViewById(R.id.tv_song_info)).getText().toString());
		NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification 60 is the playback notification; its remote view is inflated to read the
		// texts it shows.
		View n = shadowOf(nm).getNotification(60).contentView.apply(a, null);
		assertEquals("Night Train", ((TextView) n.findViewById(R.id.tv_song_name)).getText().toString());
		assertEquals("All Songs", ((TextView) n.findViewById(R.id.tv_play_path)).getText().toString());
		// A second Play click pauses, and pausing removes the notification.
		a.findViewById(R.id.btn_play).performClick();
		assertFalse(PlayerService.isPlaying());
		assertNull(shadowOf(nm).getNotification(60));
	}

	@Test
	public void lyricRowsSortedAndCurrentLineHighlighted() throws Exception {
		PlayerActivity a = open();
		String lrc = a.lyricDir + "t.lrc";
		// Two time stamps on one line make two rows, while the tag line and the blank lyric make
		// none, giving rows at 1000, 3500 and 5000 ms.
		write(lrc, "[ti:T]\n[00:01.00][00:05.00]Hello\n[00:03.50]World\n[00:04.00]  \n");
		// lyricList is static and may still hold rows from the player's own lyric lookup.
		PlayerActivity.lyricList.clear();
		a.loadLyric(lrc);
		assertArrayEquals(new int[] { 1000, 3500, 5000 }, PlayerActivity.lyricTimes);
		assertEquals("World", ((Map) PlayerActivity.lyricList.get(1)).get("lyric_sentence"));
		idle();
		ListView lv = a.lyricListView;
		// Pairs of seek position and expected green row: a line stays current until the next time
		// stamp, so 4999 still shows row 1, and a position past the last line keeps the last row.
		int[][] cases = { { 3500, 1 }, { 4999, 1 }, { 20000, 2 }, { 1000, 0 } };
		for (int[] c : cases) {
			PlayerService.seekTo(c[0]);
			idle();
			a.updateProgress();
			// Only inflated rows are checked, mapped to list positions through the first visible
			// one.
			for (int j = 0; j < lv.getChildCount(); j++)
				assertEquals(lv.getFirstVisiblePosition() + j == c[1] ? Color.GREEN : Color.GRAY,
						((TextView) lv.getChildAt(j).findViewById(R.id.lyric_sentence)).getCurrentTextColor());
		}
	}

	@Test
	public void lyricsAndArtFetchedThenLoadedFromCache() throws Exception {
		PlayerActivity a = open();
		// Starts the lyric and art lookups for song 0; their tasks are read back so the test can
		// wait on them.
		a.updateSongInfo();
		idle();
		LyricsTask lt = a.lyricReference.get();
		AlbumArtTask at = a.albumReference.get();
		lt.get(10, SECONDS);
		at.get(10, SECONDS);
		idle();
		// Server hit counts after the first fetch; they must not grow while the loop below plays
		// the song again.
		int lrc = StandInServer.hits("lrc.example"), art = StandInServer.hits("art.example");
		// Cache files are named title#artist# with spaces turned into underscores.
		assertTrue(new File(a.lyricDir + "Summer_Rain#Anna_Lee#.lrc").exists());
		assertTrue(new File(a.albumDir + "Summer_Rain#Anna_Lee#.png").exists());
		// Shown after the fetch; then the song is played again and both come from the cache.
		for (int k = 0; k < 2; k++) {
			assertEquals("Summer Rain - line 1", ((Map) PlayerActivity.lyricList.get(0)).get("lyric_sentence"));
			assertNotNull(a.albumImage.getDrawable());
			a.updateSongInfo();
			idle();
		}
		assertEquals(lrc, StandInServer.hits("lrc.example"));
		assertEquals(art, StandInServer.hits("art.example"));
		// Loading from the cache starts no new lyrics task, so the reference still holds the first
		// one.
		assertSame(lt, a.lyricReference.get());
	}
}
