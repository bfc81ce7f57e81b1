/*
 * Covers how songs reach the library, starting with browsing and importing a folder through
 * BrowserActivity. It also tests the Player button's one-time import of the download folder. The
 * last part checks the fields MetadataReader.readSongInfo returns for a file. The mp3 helper
 * writes real MP3 files with a tag and length chosen per test, and the song and playlist tables
 * are emptied before and after each test.
 */
package easy.mp3.music.library;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;

import easy.mp3.dlv6.player.PlayerActivity;
import easy.mp3.main.App;
import easy.mp3.main.MainActivity;
import easy.mp3.main.MetadataReader;
import easy.mp3.main.R;
import easy.mp3.stubs.Device;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Import through the file browser, and readSongInfo's rules. */
@RunWith(RobolectricTestRunner.class)
public class ImportTest {
	/**
	 * The music folder on external storage that the tests fill.
	 */
	File dir;

	@Before
	public void setUp() {
		Device.setUp();
		// Also runs after each test, so leftover rows never reach the next one.
		clean();
		dir = new File(Environment.getExternalStorageDirectory(), "music");
		dir.mkdirs();
	}

	@After
	public void clean() {
		App.database.songTable.database.delete("songs", null, null);
		App.database.playlistTable.database.delete("songs_playlists", null, null);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A valid MP3: ID3v2.3 text frames title, artist, album, genre (as many as given), then silent 128 kbps frames. */
	static File mp3(File f, int seconds, String... tags) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		// Tags map to these ids by position; passing fewer tags leaves the later frames out.
		String[] ids = { "TIT2", "TPE1", "TALB", "TCON" };
		for (int i = 0; i < tags.length; i++) {
			byte[] v = tags[i].getBytes("ISO-8859-1");
			// The size counts the encoding byte written before the text.
			int n = v.length + 1;
			b.write(ids[i].getBytes());
			// Four size bytes, two zero flag bytes, then encoding 0, ISO-8859-1, matching how the
			// text was turned into bytes.
			b.write(new byte[] { (byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n, 0, 0, 0 });
			b.write(v);
		}
		int n = b.size();
		OutputStream o = new FileOutputStream(f);
		// ID3v2.3 header whose tag size is split into 7-bit bytes, as the format requires.
		o.write(new byte[] { 'I', 'D', '3', 3, 0, 0, (byte) (n >> 21 & 127), (byte) (n >> 14 & 127), (byte) (n >> 7 & 127), (byte) (n & 127) });
		b.writeTo(o);
		// A 417-byte frame with only its header set; the rest is zero.
		byte[] frame = new byte[417];
		frame[0] = -1;
		frame[1] = -5;
		frame[2] = -112;
		// 7 seconds give 7 × 441 / 11 = 280 frames, 116,760 bytes, above 100 KiB; 3 seconds give
		// 120 frames, 50,040 bytes, below it.
		for (int i = seconds * 441 / 11; i > 0; i--)
			o.write(frame);
		o.close();
		return f;
	}

	@Test
	public void browserImportReachesSongList() throws Exception {
		// The name parts one, band and first differ from the tag on purpose.
		mp3(new File(dir, "one#band#first.mp3"), 7, "x", "y", "z", "(17)");
		mp3(new File(dir, "two.mp3"), 7, "Two", "Band", "Second", "Rock");
		mp3(new File(dir, "short.mp3"), 3, "Short");
		new File(dir, "notes.txt").createNewFile();
		// A file at the storage root, to show that files sort after folders there.
		new File(Environment.getExternalStorageDirectory(), "a.mp3").createNewFile();

		BrowserActivity b = Robolectric.buildActivity(BrowserActivity.class).setup().get();
		idle();
		List<Object> names = new ArrayList<Object>();
		for (Object row : b.files)
			names.add(((HashMap) row).get("key_file_name"));
		// folders first, then files; a folder's size is its entry count
		assertEquals("a.mp3", names.get(names.size() - 1));
		// music holds four entries, the text file included.
		assertEquals("4 items", ((HashMap) b.files.get(names.indexOf("music"))).get("key_file_size"));
		shadowOf(b.fileList).performItemClick(names.indexOf("music"));
		idle();
		assertEquals(dir, b.currentDirectory);
		assertEquals(4, b.files.size());

		b.findViewById(R.id.btn_import).performClick();
		// Import runs off the main thread; the loop polls up to 200 × 50 ms for the final toast.
		for (int i = 0; i < 200 && !"Import complete!".equals(ShadowToast.getTextOfLatestToast()); i++) {
			Thread.sleep(50);
			idle();
		}
		assertEquals("Import complete!", ShadowToast.getTextOfLatestToast());

		// the files under 100 KiB and the text file are left out
		LibraryActivity l = Robolectric.buildActivity(LibraryActivity.class).setup().get();
		// The first library entry opens a SongActivity through the intent it started.
		shadowOf(l.listView).performItemClick(0);
		Intent intent = shadowOf(l).getNextStartedActivity();
		SongActivity s = Robolectric.buildActivity(SongActivity.class, intent).setup().get();
		// Only the two 7-second MP3s were imported.
		assertEquals(2, s.adapter.getCount());
		s.adapter.getCursor().moveToFirst();
		// Columns 2, 3 and 6 hold title, artist and duration; title and artist come from the file
		// name, not the tag.
		assertEquals("one", s.adapter.getCursor().getString(2));
		assertEquals("band", s.adapter.getCursor().getString(3));
		assertEquals("0:07", s.adapter.getCursor().getString(6));

		// Back climbs to the parent, and closes the browser at the root
		b.findViewById(R.id.btn_back).performClick();
		idle();
		// One Back from music reaches the storage root.
		assertEquals(Environment.getExternalStorageDirectory(), b.currentDirectory);
		// Bounded so a Back that never closes the browser fails instead of looping.
		for (int i = 0; i < 30 && !b.isFinishing(); i++)
			b.findViewById(R.id.btn_back).performClick();
		assertTrue(b.isFinishing());
	}

	@Test
	public void firstPlayerTapImportsTheDownloadFolderThenOpensThePlayer() throws Exception {
		File downloads = new File(App.downloadLocation);
		downloads.mkdirs();
		mp3(new File(downloads, "one#band.mp3"), 7, "One");
		// The .m4a is imported like the .mp3, while the 200 KiB text file is left out despite its
		// size.
		mp3(new File(downloads, "two#band.m4a"), 7);
		mp3(new File(downloads, "short.mp3"), 3);
		Files.write(new File(downloads, "notes.txt").toPath(), new byte[200 * 1024]);
		// A fresh update time skips the launch update check.
		RuntimeEnvironment.getApplication().getSharedPreferences("prefs_gml", Context.MODE_PRIVATE).edit()
				.putLong("last_update_time", System.currentTimeMillis()).commit();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

		main.findViewById(R.id.btn_player).performClick();
		// The first tap starts an import instead of the player.
		assertNull(shadowOf(main).getNextStartedActivity());
		Intent player = null;
		for (int i = 0; i < 200 && player == null; i++) {
			Thread.sleep(50);
			idle();
			player = shadowOf(main).getNextStartedActivity();
		}
		assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
		assertEquals("Import complete!", ShadowToast.getTextOfLatestToast());
		Cursor songs = App.database.songTable.querySongs(0);
		// Only one#band.mp3 and two#band.m4a were imported.
		assertEquals(2, songs.getCount());
		songs.close();

		// After the import, the tap opens the player directly.
		main.findViewById(R.id.btn_player).performClick();
		assertEquals(PlayerActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void readSongInfoRules() throws Exception {
		// readSongInfo returns title, artist, album, lowercased folder path, genre and duration,
		// in that order.
		MetadataReader r = new MetadataReader(RuntimeEnvironment.getApplication());
		String folder = dir.getAbsolutePath().toLowerCase();
		// name parts override the tag; the genre number indexes genres_array
		assertArrayEquals(new String[] { "my song", "band", "al", folder, "rock", "0:02" },
				r.readSongInfo(mp3(new File(dir, "My__Song#Band#Al.mp3"), 2, "T", "A", "B", "(17)")));
		// title only in the name: artist and album from the tag; genre by name
		assertArrayEquals(new String[] { "solo", "tag artist", "tag album", folder, "classic rock", "0:02" },
				r.readSongInfo(mp3(new File(dir, "solo.mp3"), 2, "T", " Tag Artist", "Tag Album", "Classic Rock")));
		// unknown genre name, a number past 125, no genre
		assertEquals("unknown", r.readSongInfo(mp3(new File(dir, "g1.mp3"), 1, "", "", "", "Zzz"))[4]);
		assertEquals("unknown", r.readSongInfo(mp3(new File(dir, "g2.mp3"), 1, "", "", "", "(200)"))[4]);
		// With only a title tag, the title still comes from the file name and the other fields
		// fall back to unknown.
		assertArrayEquals(new String[] { "g3", "unknown", "unknown", folder, "unknown", "0:01" },
				r.readSongInfo(mp3(new File(dir, "g3.mp3"), 1, "T")));
		// an unreadable file keeps the name's parts and the 3:00 default
		File bad = new File(dir, "bad#b.m4a");
		// An empty file that cannot be read as audio.
		new FileOutputStream(bad).close();
		assertArrayEquals(new String[] { "bad", "b", "unknown", folder, "unknown", "3:00" }, r.readSongInfo(bad));
		// A file that does not exist gives null instead of a row.
		assertNull(r.readSongInfo(new File(dir, "gone.mp3")));
	}
}
