/*
 * Tests PlayerService's index stepping and shuffle cycles. It also covers wrap-around, what
 * happens when a song ends, the dropping of missing files, and pausing around phone calls. Each
 * test starts the service through service, the way a song list's Play does, on the three songs
 * PlayerActivityTest.addSongs writes. tearDown resets the static player state with the same
 * cleanUp.
 */
package easy.mp3.dlv6.player;

import static easy.mp3.dlv6.player.PlayerActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import easy.mp3.main.App;
import easy.mp3.main.RepeatMode;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTelephonyManager;

@RunWith(RobolectricTestRunner.class)
public class PlayerServiceTest {
	/** The service as SongActivity's Play starts it: the library list at index, loaded, not playing. */
	static PlayerService service(int index, boolean... missing) throws Exception {
		addSongs(missing);
		// The service plays from App.playerCursor, so it is set before the service starts.
		App.playerCursor = App.database.songTable.querySongs(3);
		// The extras give the start position and the list's label, the label the notification
		// later shows.
		Intent i = new Intent().putExtra("bundle_play_position", index).putExtra("bundle_play_path", "All Songs");
		Robolectric.buildService(PlayerService.class, i).create().startCommand(0, 1);
		idle();
		return App.playerService;
	}

	@After
	public void tearDown() throws Exception {
		cleanUp();
	}

	@Test
	public void advanceIndexFollowsRepeatMode() throws Exception {
		PlayerService s = service(0);
		// With repeat off, advanceIndex steps forward and returns false at the last song; ONE
		// keeps the index and ALL wraps 2 to 0.
		assertTrue(s.advanceIndex());
		assertEquals(1, s.getPlayIndex());
		s.setPlayIndex(2);
		assertFalse(s.advanceIndex());
		App.repeatMode = RepeatMode.ONE;
		s.setPlayIndex(2);
		assertTrue(s.advanceIndex());
		assertEquals(2, s.getPlayIndex());
		App.repeatMode = RepeatMode.ALL;
		assertTrue(s.advanceIndex());
		assertEquals(0, s.getPlayIndex());
	}

	@Test
	public void shufflePicksEachSongOncePerCycle() throws Exception {
		PlayerService s = service(1);
		s.setShuffle(true);
		for (int cycle = 0; cycle < 3; cycle++) {
			Set<Integer> seen = new HashSet<>();
			// The starting song 1 already counts as played in the first cycle.
			if (cycle == 0) seen.add(1);
			while (seen.size() < 3) {
				assertTrue(s.advanceIndex());
				// add returns false on a repeat, so each cycle must give three different indexes
				// before the next starts.
				assertTrue(seen.add(s.getPlayIndex()));
			}
		}
	}

	@Test
	public void shuffleGoesOnWhenTheLastSongOfItsCycleIsMissing() throws Exception {
		PlayerService s;
		// until the shuffle leaves the missing song 2 for last in the cycle
		do {
			// The shuffle order is random, so this retries with fresh state until the first step
			// went from 0 to 1 while song 2 is still in the table, meaning not yet tried.
			cleanUp();
			s = service(0, false, false, true);
			s.setShuffle(true);
			s.playNext();
		} while (s.getPlayIndex() != 1 || !App.database.songTable.hasSong(PATHS[2]));
		// dropping it leaves the cycle's history longer than the list; the next pick must still end
		Thread next = new Thread(s::playNext);
		// A daemon thread with a bounded join turns a pick that never ends into a failure instead
		// of a hung run.
		next.setDaemon(true);
		next.start();
		next.join(10000);
		assertFalse(next.isAlive());
		// The missing song was dropped and another song prepared.
		assertFalse(App.database.songTable.hasSong(PATHS[2]));
		assertTrue(PlayerService.isPrepared());
	}

	@Test
	public void nextAndPreviousWrapAround() throws Exception {
		PlayerService s = service(0);
		// Unlike advanceIndex with repeat off, previous from 0 and next from 2 wrap around, and
		// neither starts playback.
		s.playPrevious();
		assertEquals(2, s.getPlayIndex());
		s.playNext();
		assertEquals(0, s.getPlayIndex());
		assertFalse(PlayerService.isPlaying());
	}

	@Test
	public void songEndStartsNextUntilListEnds() throws Exception {
		PlayerService s = service(1);
		s.startPlayback();
		// Each song is listed as 0:30, so 31 s of looper time passes one song's end: index 1 moves
		// to 2 and keeps playing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		assertEquals(2, s.getPlayIndex());
		assertTrue(PlayerService.isPlaying());
		// At the end of the last song with repeat off, the index stays 2 and playback stops.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		assertEquals(2, s.getPlayIndex());
		assertFalse(PlayerService.isPlaying());
	}

	@Test
	public void missingFileDroppedAndNextTried() throws Exception {
		PlayerService s = service(0, false, true);
		// A playlist holding only the missing song.
		App.database.playlistTable.addSongToPlaylist(PATHS[1], "PlayerTest");
		s.playNext();
		assertEquals("Golden Road", s.getSongInfo()[0]);
		assertTrue(PlayerService.isPrepared());
		assertFalse(App.database.songTable.hasSong(PATHS[1]));
		// Removing the song also leaves its now empty playlist out of the playlist names.
		assertFalse(App.database.playlistTable.getPlaylistNames().contains("PlayerTest"));
	}

	@Test
	public void callPausesAndIdleResumesOnlyWhatItPaused() throws Exception {
		PlayerService s = service(0);
		ShadowTelephonyManager t = shadowOf((TelephonyManager) s.getSystemService(Context.TELEPHONY_SERVICE));
		s.startPlayback();
		// An answered incoming call, then an outgoing one.
		int[][] calls = { { TelephonyManager.CALL_STATE_RINGING, TelephonyManager.CALL_STATE_OFFHOOK }, { TelephonyManager.CALL_STATE_OFFHOOK } };
		// Ringing then off-hook, then off-hook alone; each state pauses and only idle resumes.
		for (int[] call : calls) {
			for (int state : call) {
				t.setCallState(state);
				assertFalse(PlayerService.isPlaying());
			}
			t.setCallState(TelephonyManager.CALL_STATE_IDLE);
			assertTrue(PlayerService.isPlaying());
		}
		// After the user pauses, a call ending does not resume playback.
		s.pausePlayback();
		t.setCallState(TelephonyManager.CALL_STATE_RINGING);
		t.setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertFalse(PlayerService.isPlaying());
	}
}
