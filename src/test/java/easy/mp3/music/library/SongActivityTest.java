/*
 * Exercises the library screens against the static App.database and three real mp3 files written
 * into a music folder on external storage. Each test opens CategoryActivity or SongActivity with a
 * category code and row title in the intent, drives a row's option dialog, and then checks the
 * list rows, the song and playlist tables, the file on disk and its tags. setUp and clean empty
 * the songs and songs_playlists tables, so no rows carry over between tests. The static helpers
 * open, option and rows do the activity building, row tapping and row rendering that every test
 * shares.
 */
package easy.mp3.music.library;

import static easy.mp3.music.library.ImportTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import easy.mp3.main.App;
import easy.mp3.main.R;
import easy.mp3.stubs.Device;

import java.io.File;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Category counts, playlists, song options edit tags and delete. */
@RunWith(RobolectricTestRunner.class)
public class SongActivityTest {
	/**
	 * dir is the music folder under external storage. The tags of a, b and c give two artists, two
	 * albums and two genres, so every category list has one group of two songs and one group of
	 * one.
	 */
	File dir, a, b, c;

	@Before
	public void setUp() throws Exception {
		// clean also runs here, not only after each test, so the first test starts with empty
		// tables whatever the database held before it.
		Device.setUp();
		clean();
		dir = new File(Environment.getExternalStorageDirectory(), "music");
		dir.mkdirs();
		a = song("a.mp3", "alpha", "band", "one", "rock");
		b = song("b.mp3", "beta", "band", "two", "pop");
		c = song("c.mp3", "gamma", "solo", "one", "rock");
	}

	@After
	public void clean() {
		App.database.songTable.database.delete("songs", null, null);
		App.database.playlistTable.database.delete("songs_playlists", null, null);
	}

	/**
	 * Writes a one-second mp3 through ImportTest.mp3 and inserts a matching row with duration
	 * "0:01" and the file's modification time, so the table and the file agree; the file is
	 * returned for later path and existence checks.
	 */
	File song(String name, String title, String artist, String album, String genre) throws Exception {
		File f = ImportTest.mp3(new File(dir, name), 1, title, artist, album, genre);
		App.database.songTable.insertSong(f.getPath(), title, artist, album, dir.getPath(), genre, "0:01", f.lastModified());
		return f;
	}

	/**
	 * Builds the activity through its whole lifecycle with setup(), then calls idle before
	 * returning so work posted during startup has run before the caller looks at the list.
	 */
	static <T extends Activity> T open(Class<T> type, int code, String title) {
		Intent intent = new Intent().putExtra("bundle_category_code", code).putExtra("bundle_row_title", title);
		T t = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		return t;
	}

	/**
	 * Taps the row as the list delivers a tap, the cursor left where drawing the rows put it, then
	 * the option; returns the dialog that opens.
	 */
	static AlertDialog option(SongActivity s, int row, int option) {
		// Drawing every row first leaves the adapter cursor on the last row, which is the state a
		// real tap finds; performItemClick then targets the laid-out child at row.
		for (int i = 0; i < s.adapter.getCount(); i++) s.adapter.getView(i, null, s.listView);
		s.listView.performItemClick(s.listView.getChildAt(row), row, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(option);
		idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * Renders each adapter row afresh and joins its title and child count as "title count|", so
	 * the artist list reads "band 2|solo 1|".
	 */
	static String rows(ListView list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View v = list.getAdapter().getView(i, null, list);
			sb.append(((TextView) v.findViewById(R.id.row_title)).getText()).append(' ');
			sb.append(((TextView) v.findViewById(R.id.children_number)).getText()).append('|');
		}
		return sb.toString();
	}

	static String rows(int code) {
		return rows(open(CategoryActivity.class, code, null).categoryList);
	}

	@Test
	public void categoriesCountAndOpenSongs() {
		App.database.playlistTable.addSongToPlaylist(a.getPath(), "mix");
		App.database.playlistTable.addSongToPlaylist(c.getPath(), "mix");
		// Codes 41 to 45 list artists, albums, genres, folders and playlists. a and b share artist
		// band, while a and c share album one and genre rock. All three songs sit in dir, so the
		// folder row counts 3, and mix holds a and c.
		assertEquals("band 2|solo 1|", rows(41));
		assertEquals("one 2|two 1|", rows(42));
		assertEquals("pop 1|rock 2|", rows(43));
		assertEquals(dir.getPath() + " 3|", rows(44));
		assertEquals("mix 2|", rows(45));

		CategoryActivity cat = open(CategoryActivity.class, 41, null);
		// Row 1 is solo; the intent CategoryActivity tried to start is replayed into SongActivity,
		// which should list only gamma and carry the category path in its title.
		shadowOf(cat.categoryList).performItemClick(1);
		SongActivity s = Robolectric.buildActivity(SongActivity.class, shadowOf(cat).getNextStartedActivity()).setup().get();
		assertEquals(1, s.adapter.getCount());
		assertTrue(s.getTitle().toString().endsWith("Library: Artists -> solo"));
	}

	/**
	 * Long-presses a playlist row and picks a context menu item: 0 rename, 1 delete. The list
	 * redraws its rows while the menu is open.
	 */
	static void playlistMenu(CategoryActivity cat, int row, int item) {
		// Idling first lets the list lay out its children, so getChildAt(row) returns a view to
		// long-press.
		idle();
		cat.categoryList.showContextMenuForChild(cat.categoryList.getChildAt(row));
		rows(cat.categoryList);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		idle();
	}

	@Test
	public void playlistAddRenameDelete() {
		// Code 40 with an empty title lists every song; rows 0, 1 and 2 are alpha, beta and gamma.
		SongActivity s = open(SongActivity.class, 40, "");
		// alpha: Add to playlist, New playlist " Mix "
		option(s, 0, 1).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.et_playlist_name)).setText(" Mix ");
		// The name is stored trimmed and lower-cased, which is why later rows show "mix".
		d.findViewById(R.id.btn_new_playlist_save).performClick();
		// beta: Add to playlist, pick "mix"
		shadowOf(option(s, 1, 1)).clickOnItem(0);
		// gamma: a new playlist "MIX" is refused
		option(s, 2, 1).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		((EditText) d.findViewById(R.id.et_playlist_name)).setText("MIX");
		d.findViewById(R.id.btn_new_playlist_save).performClick();
		// The duplicate check ignores case, and the toast names the stored form "mix".
		assertEquals("Playlist mix already exists, please input a different name!", ShadowToast.getTextOfLatestToast());
		// A second playlist is added directly so the playlist list has two rows, ordered by name.
		App.database.playlistTable.addSongToPlaylist(c.getPath(), "abc");

		CategoryActivity cat = open(CategoryActivity.class, 45, null);
		assertEquals("abc 1|mix 2|", rows(cat.categoryList));
		// Row 1 is mix and item 0 renames it; the dialog opens filled with the current name.
		playlistMenu(cat, 1, 0);
		d = ShadowDialog.getLatestDialog();
		EditText name = (EditText) d.findViewById(R.id.et_playlist_name);
		assertEquals("mix", name.getText().toString());
		name.setText("Abc");
		d.findViewById(R.id.btn_new_playlist_save).performClick();
		// Renaming to another playlist's name in a different case is refused in the same way.
		assertEquals("Playlist abc already exists, please input a different name!", ShadowToast.getTextOfLatestToast());
		name.setText("Best");
		d.findViewById(R.id.btn_new_playlist_save).performClick();
		// "Best" is saved as "best" and keeps both songs; row 0 is then abc, which item 1 deletes.
		assertEquals("abc 1|best 2|", rows(cat.categoryList));
		playlistMenu(cat, 0, 1);
		assertEquals("best 2|", rows(cat.categoryList));

		// in a playlist, option 2 removes the song from it only
		s = open(SongActivity.class, 45, "best");
		assertEquals(2, s.adapter.getCount());
		// Inside a playlist, option 2 only drops the link; hasSong proves the song row is still
		// there.
		option(s, 0, 2);
		assertEquals(1, s.adapter.getCount());
		assertTrue(App.database.songTable.hasSong(a.getPath()));
	}

	@Test
	public void sortingInsideACategoryKeepsItsSongs() {
		// Album "one" holds alpha and gamma.
		SongActivity s = open(SongActivity.class, 42, "one");
		s.findViewById(R.id.btn_sort).performClick();
		// Picking sort item 1 stores sort_by 1 in prefs_gml, and the re-sorted list still holds
		// only album one's two songs and keeps its title.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals(1, s.getSharedPreferences("prefs_gml", Context.MODE_PRIVATE).getInt("sort_by", 0));
		assertEquals(2, s.adapter.getCount());
		assertTrue(s.getTitle().toString().endsWith("Library: Albums -> one"));
	}

	@Test
	public void editTagsRenamesFileUpdatesRowWritesTags() throws Exception {
		// b joins mix first so the end of the test can check that the link moves with the renamed
		// file.
		App.database.playlistTable.addSongToPlaylist(b.getPath(), "mix");
		SongActivity s = open(SongActivity.class, 40, "");
		// Option 2 on row 1 (beta) opens the tag editor, filled from beta's row.
		AlertDialog d = option(s, 1, 2);
		EditText title = (EditText) d.findViewById(R.id.et_song_name);
		assertEquals("beta", title.getText().toString());
		Spinner genre = (Spinner) d.findViewById(R.id.sp_genre);
		assertEquals("pop", genre.getSelectedItem());
		title.setText("New Song");
		((EditText) d.findViewById(R.id.et_artist_name)).setText("The Band");
		((EditText) d.findViewById(R.id.et_album_name)).setText("Live");
		genre.setSelection(17);
		idle();
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();

		// The new name joins the lower-cased fields with spaces turned into underscores, each
		// ended by '#': "New Song", "The Band", "Live" gives new_song#the_band#live#.mp3.
		File renamed = new File(dir, "new_song#the_band#live#.mp3");
		assertFalse(b.exists());
		assertTrue(renamed.exists());
		Cursor row = s.adapter.getCursor();
		// The edited row is read at position 2, after alpha and gamma; columns 1 to 5 hold path,
		// title, artist, album and genre.
		row.moveToPosition(2);
		assertEquals(renamed.getPath() + " new song the band live rock",
				row.getString(1) + " " + row.getString(2) + " " + row.getString(3) + " " + row.getString(4) + " " + row.getString(5));
		Tag tag = AudioFileIO.read(renamed).getTag();
		assertEquals("new song the band live rock", tag.getFirst(FieldKey.TITLE) + " " + tag.getFirst(FieldKey.ARTIST) + " "
				+ tag.getFirst(FieldKey.ALBUM) + " " + tag.getFirst(FieldKey.GENRE));
		// the playlist follows the song to its new path
		assertEquals(1, open(SongActivity.class, 45, "mix").adapter.getCount());
	}

	@Test
	public void editTagsThatCannotRenameTheFileKeepItsPath() throws Exception {
		SongActivity s = open(SongActivity.class, 40, "");
		AlertDialog d = option(s, 1, 2);
		// the slash names a folder that does not exist, so the file cannot take the new name
		((EditText) d.findViewById(R.id.et_artist_name)).setText("AC/DC");
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// When the rename fails, the file and its database row keep b's path, but the lower-cased
		// tags are still written into the file.
		assertTrue(b.exists());
		assertTrue(App.database.songTable.hasSong(b.getPath()));
		assertEquals("ac/dc", AudioFileIO.read(b).getTag().getFirst(FieldKey.ARTIST));
	}

	@Test
	public void deleteRemovesRowsAndFile() {
		App.database.playlistTable.addSongToPlaylist(a.getPath(), "mix");
		SongActivity s = open(SongActivity.class, 40, "");
		// Option 5 asks for confirmation, and the message shows the full path that will be
		// deleted.
		AlertDialog d = option(s, 0, 5);
		assertTrue(shadowOf(d).getMessage().toString().contains(a.getPath()));
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(a.exists());
		assertFalse(App.database.songTable.hasSong(a.getPath()));
		// a was mix's only song, so removing its link leaves no playlist names at all.
		assertEquals(0, App.database.playlistTable.getPlaylistNames().size());
		assertEquals(2, s.adapter.getCount());

		// a row whose file is gone is removed with a toast
		c.delete();
		// Row 1 is now gamma, since alpha is gone; tapping it finds the file missing, so the row
		// is dropped and a toast is shown.
		shadowOf(s.listView).performItemClick(1);
		assertEquals(1, s.adapter.getCount());
		assertEquals(s.getString(R.string.toast_file_does_not_exist), ShadowToast.getTextOfLatestToast());
	}
}
