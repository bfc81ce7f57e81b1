/*
 * Robolectric tests driving DownloadService and DownloadActivity against the server StandInServer
 * starts and the app database. Each test starts downloads through start, which calls
 * onStartCommand directly, then waits with await or awaitLibrary while idling the main looper, and
 * reads rows through row and status. The status values seen here are 20 for a new row, 21 paused,
 * 22 completed, 23 failed and 24 queued. tearDown removes every download row and the song rows
 * recorded in paths, so no test sees another test's rows.
 */
package easy.mp3.dlv6.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.Menu;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import easy.mp3.main.App;
import easy.mp3.main.R;
import easy.mp3.music.library.CategoryActivity;
import easy.mp3.stubs.Device;
import easy.mp3.stubs.StandInServer;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.apache.commons.httpclient.methods.GetMethod;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The download service against the stand-in; the download manager's rows, options and menu. */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
	/**
	 * Mirror-list tail in the form LinkLoadTask builds: engine 0, then the page URL that a
	 * redownload fetches again.
	 */
	static final String TAIL = ";;0::http://gk.example/song?hash=x";
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	DownloadService service;
	/**
	 * startId mimics the system's increasing start ids; completed counts the media scan broadcasts
	 * awaitLibrary has expected so far.
	 */
	int startId, completed;
	/**
	 * Files started by a test, recorded so tearDown can drop their song rows.
	 */
	List<String> paths = new ArrayList<>();

	@Before
	public void setUp() {
		Device.setUp();
		StandInServer.start();
		// Otherwise the static App state would carry a previous test's service and cursor into
		// this one.
		App.downloadService = null;
		App.downloadCursor = null;
		service = Robolectric.buildService(DownloadService.class).create().get();
	}

	@After
	public void tearDown() {
		// Every download row is deleted, not only this test's.
		Cursor c = App.database.downloadTable.queryAll();
		while (c.moveToNext())
			App.database.downloadTable.deleteDownload(c.getInt(0));
		c.close();
		for (String path : paths)
			App.database.songTable.deleteSong(path);
		App.downloadService = null;
	}

	/**
	 * Delivers PreviewActivity's start intent as the system does (ServiceController.startCommand
	 * would also run the main looper); returns the file's path.
	 */
	String start(String name, String link) {
		return start(name, link, ".mp3");
	}

	String start(String name, String link, String extension) {
		// Title, artist, album and extension are joined with # in the file name; for my_song the
		// name is my_song, then the fixed artist and album, then .mp3.
		String path = App.downloadLocation + name + "#stand-in#best_of#" + extension;
		paths.add(path);
		// Underscores in the name become spaces in the title extra, so my_song is titled my song.
		service.onStartCommand(new Intent(RuntimeEnvironment.getApplication(), DownloadService.class)
				.putExtra("bundle_song_name", name.replace('_', ' ')).putExtra("bundle_artist_name", "stand-in")
				.putExtra("bundle_album_name", "best of").putExtra("bundle_file_path", path)
				.putExtra("bundle_download_link", link), 0, ++startId);
		return path;
	}

	/** status, link and progress of the row saving to path; status -1 when there is none. */
	static String[] row(String path) {
		// Columns read: 4 is the file path, 6 the status, 5 the link and 8 the progress in bytes.
		Cursor c = App.database.downloadTable.queryAll();
		try {
			while (c.moveToNext())
				if (c.getString(4).equals(path)) return new String[] { c.getString(6), c.getString(5), c.getString(8) };
			return new String[] { "-1" };
		} finally {
			c.close();
		}
	}

	static int status(String path) {
		return Integer.parseInt(row(path)[0]);
	}

	static void await(BooleanSupplier done) throws Exception {
		// Polls up to 500 times, 20 ms apart, about 10 s in all, idling the main looper each time
		// so the service's posted callbacks run.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	/** Waits for the song row and the media scan broadcast that follows the tags. */
	void awaitLibrary(String path) throws Exception {
		// Each finished download adds one ACTION_MEDIA_MOUNTED broadcast, so the n-th call waits
		// for at least n of them.
		int scans = ++completed;
		await(() -> App.database.songTable.hasSong(path) && shadowOf(RuntimeEnvironment.getApplication())
				.getBroadcastIntents().stream().filter(i -> Intent.ACTION_MEDIA_MOUNTED.equals(i.getAction())).count() >= scans);
	}

	/** The MP3 frames after the ID3v2 tag (the tag is rewritten after the download). */
	static byte[] audio(byte[] mp3) {
		// The ID3v2 size in bytes 6 to 9 holds 7 bits per byte, and the tag is that size plus its
		// 10-byte header. For size bytes 0,0,2,1 the size is 2<<7|1 = 257, so the audio starts at
		// byte 267.
		return Arrays.copyOfRange(mp3, 10 + (mp3[6] << 21 | mp3[7] << 14 | mp3[8] << 7 | mp3[9]), mp3.length);
	}

	static void assertSameAudio(String url, String path) throws Exception {
		GetMethod get = new GetMethod(url);
		App.httpManager.executeMethod(get);
		try {
			assertArrayEquals(audio(get.getResponseBody()), audio(Files.readAllBytes(new File(path).toPath())));
		} finally {
			get.releaseConnection();
		}
	}

	static String shown(DownloadActivity a, int position) {
		// Builds the view for that row position afresh, to read the text the adapter puts in the
		// percent field.
		return ((TextView) a.downloadAdapter.getView(position, null, a.listView).findViewById(R.id.tv_download_percent)).getText().toString();
	}

	/** Chooses option i of dialog 30; it runs 500 ms later. */
	static void choose(int i) {
		// clickOnItem only schedules the option; advancing the clock by 500 ms runs it.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	/**
	 * Taps the row as the list delivers a tap, the cursor left where drawing the rows put it;
	 * returns dialog 30's first option.
	 */
	static Object tap(DownloadActivity a, int position) {
		// Clicking a row opens dialog 30, whose option list depends on the row's status.
		a.listView.performItemClick(a.listView.getChildAt(position), position, 0);
		return ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getItem(0);
	}

	@Test
	public void downloadCompletesIntoTheLibraryWithTags() throws Exception {
		// Two mirrors: the first one serves the file, so its bytes end up on disk.
		String path = start("my_song", "http://dl1.example/files/1001.mp3;;http://dl2.example/files/1001.mp3" + TAIL);
		// Starting a download also opens the download manager activity.
		Intent manager = shadowOf(service).getNextStartedActivity();
		assertEquals(DownloadActivity.class.getName(), manager.getComponent().getClassName());
		DownloadActivity activity = Robolectric.buildActivity(DownloadActivity.class, manager).setup().get();
		awaitLibrary(path);
		assertEquals("Completed", shown(activity, 0));
		assertSameAudio("http://dl1.example/files/1001.mp3", path);
		assertEquals("my song|stand-in|best of|pop|0:20", library(path));
		assertEquals("my song|stand-in|best of|pop", tags(path));

		// Engine 0 (gk, the charts) saves its songs as .m4a, and its mirrors serve M4A files.
		String m4a = start("my_song", "http://dl1.example/m4a/1002.mp3;;http://dl2.example/m4a/1002.mp3" + TAIL, ".m4a");
		awaitLibrary(m4a);
		assertEquals("my song|stand-in|best of|pop|0:34", library(m4a));
		assertEquals("my song|stand-in|best of|pop", tags(m4a));
		// Library -> Folders lists the download folder as an import names it, without the slash.
		CategoryActivity folders = Robolectric.buildActivity(CategoryActivity.class, new Intent().putExtra("bundle_category_code", 44)).setup().get();
		Cursor folder = ((CursorAdapter) ((ListView) folders.findViewById(R.id.lv_category)).getAdapter()).getCursor();
		assertTrue(folder.moveToFirst());
		// Both downloads share one folder, so the folder row counts 2 songs.
		assertEquals(new File(path).getParent() + " 2", folder.getString(1) + " " + folder.getInt(2));
	}

	/** The songs row of the file: title, artist, album, genre, length. */
	static String library(String path) {
		Cursor song = App.database.songTable.querySongs(0);
		try {
			while (song.moveToNext() && !song.getString(1).equals(path));
			return song.getString(2) + "|" + song.getString(3) + "|" + song.getString(4) + "|" + song.getString(5) + "|" + song.getString(6);
		} finally {
			song.close();
		}
	}

	static String tags(String path) throws Exception {
		Tag tag = AudioFileIO.read(new File(path)).getTag();
		return tag.getFirst(FieldKey.TITLE) + "|" + tag.getFirst(FieldKey.ARTIST) + "|" + tag.getFirst(FieldKey.ALBUM) + "|" + tag.getFirst(FieldKey.GENRE);
	}

	@Test
	public void fourthDownloadQueuesUntilASlotFreesAndRestartDropsCompleted() throws Exception {
		String[] files = new String[4];
		for (int i = 0; i < 4; i++)
			files[i] = start("song_" + i, "http://dl1.example/files/100" + (i + 1) + ".mp3" + TAIL);
		// Three downloads run at once; the fourth is queued with status 24, and the limit toast is
		// shown.
		assertEquals(24, status(files[3]));
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.toast_download_limit), ShadowToast.getTextOfLatestToast());
		for (String path : files)
			awaitLibrary(path);
		for (String path : files)
			assertEquals(22, status(path));
		// A restarted service drops completed rows and pauses downloading and queued ones.
		App.database.downloadTable.insertDownload("a", "b", "c", "/x", "l");
		int queued = App.database.downloadTable.insertDownload("a", "b", "c", "/y", "l");
		App.database.downloadTable.setStatus(queued, 24);
		// The new service's creation does the cleanup; files[0] had completed, so its row is gone.
		Robolectric.buildService(DownloadService.class).create();
		assertEquals(-1, status(files[0]));
		assertEquals(21, status("/x"));
		assertEquals(21, status("/y"));
	}

	@Test
	public void redownloadWaitingInTheQueueStartsFromZero() throws Exception {
		String url = "http://dl1.example/files/1003.mp3", path = App.downloadLocation + "again#stand-in#best_of#.mp3";
		paths.add(path);
		int failed = App.database.downloadTable.insertDownload("again", "stand-in", "best of", path, url + TAIL);
		// A failed row that got 204800 bytes in, so the redownload has progress to reset.
		App.database.downloadTable.setProgress(failed, 204800);
		App.database.downloadTable.setStatus(failed, 23);
		DownloadActivity activity = Robolectric.buildActivity(DownloadActivity.class).setup().get();
		assertEquals("Redownload", tap(activity, 0));
		// Three downloads start before the choice runs (its 500 ms delay is left out).
		String[] running = new String[3];
		for (int i = 0; i < 3; i++)
			running[i] = start("song_" + i, "http://dl2.example/files/100" + (i + 4) + ".mp3" + TAIL);
		// Runs the chosen option directly, with no delay, after the three starts above have taken
		// every slot.
		new DelayedActionRunnable(new DialogOptionListener(activity), 0).run();
		ShadowActivity.IntentForResult preview = shadowOf(activity).getNextStartedActivityForResult();
		activity.onActivityResult(preview.requestCode, Activity.RESULT_OK, new Intent().putExtra("bundle_download_link", url + TAIL));
		// No slot is free, so the row waits as queued, with its progress back at 0 instead of the
		// old 204800.
		assertEquals(24, status(path));
		assertEquals("0", row(path)[2]);
		for (String done : running)
			awaitLibrary(done);
		awaitLibrary(path);
		assertSameAudio(url, path);
	}

	@Test
	public void pausedDownloadResumesWithRangeToTheSameBytes() throws Exception {
		String url = "http://dl2.example/files/1007.mp3";
		DownloadActivity activity = Robolectric.buildActivity(DownloadActivity.class).setup().get();
		String path = start("love_song", url + TAIL);
		// The only running task, the one for love_song.
		DownloadTask task = (DownloadTask) service.activeTasks.values().iterator().next();
		// The task has fetched the file; its progress reports still wait on the main looper: the
		// first one is let through, then Pause is chosen as the user does (without the dialog's
		// 500 ms delay, in which the task's remaining reports would run).
		task.get(10, TimeUnit.SECONDS);
		// Runs queued main-looper tasks one at a time, at most 20, until a progress report has
		// stored a nonzero byte count.
		for (int i = 0; i < 20 && Integer.parseInt(row(path)[2]) == 0; i++)
			shadowOf(Looper.getMainLooper()).runOneTask();
		// The shown percent is one or two digits from 1 to 99, so the file is only partly done.
		assertTrue(shown(activity, 0).matches("[1-9][0-9]?%"));
		assertEquals("Pause", tap(activity, 0));
		new DelayedActionRunnable(new DialogOptionListener(activity), 0).run();
		shadowOf(Looper.getMainLooper()).idle();
		int progress = Integer.parseInt(row(path)[2]);
		// Pause cancels the task and removes it from activeTasks, while the row keeps its byte
		// count.
		assertTrue(progress > 0 && task.cancelled && service.activeTasks.isEmpty());
		assertEquals("Paused", shown(activity, 0));
		// The file as a pause in the middle leaves it: the bytes before the stored progress.
		RandomAccessFile file = new RandomAccessFile(path, "rw");
		// Truncating to the stored progress makes the file match what a pause mid-transfer leaves,
		// so a correct resume must append exactly the rest.
		file.setLength(progress);
		file.close();

		assertEquals("Resume", tap(activity, 0));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(Looper.getMainLooper()).runOneTask(); // the choice, 500 ms later
		// The new task starts from the stored byte count instead of zero.
		assertEquals(progress, ((DownloadTask) service.activeTasks.values().iterator().next()).resumeOffset);
		awaitLibrary(path);
		assertEquals(22, status(path));
		// Status 22 and identical audio show that the appended part joined the kept bytes with no
		// gap or overlap.
		assertSameAudio(url, path);
	}

	@Test
	public void mirrorsAreTriedInTurnAndAllFailingMarksFailedAndDeletesTheFile() throws Exception {
		// A page (text/html) and a 404 (text/plain) fail; the tried mirror moves to the front.
		String page = "http://updates.example/comm/appinfo.html", missing = "http://dl1.example/files/9999.mp3";
		String good = "http://dl2.example/files/1002.mp3";
		// Mirrors are tried in order: the page and the 404 fail before the third one serves the
		// file.
		String ok = start("fallback", page + ";;" + missing + ";;" + good + TAIL);
		String failing = App.downloadLocation + "failing#stand-in#best_of#.mp3";
		// A file already at the failing path must be deleted once every mirror has failed.
		assertTrue(new File(failing).createNewFile());
		start("failing", missing + ";;http://dl2.example/files/9999.mp3" + TAIL);
		awaitLibrary(ok);
		await(() -> status(failing) == 23);
		// The mirror that worked moves to the front, the failed ones follow in the order they were
		// tried, and the tail comes last.
		assertEquals(good + ";;" + page + ";;" + missing + TAIL, row(ok)[1]);
		assertSameAudio(good, ok);
		assertFalse(new File(failing).exists());

		// Options by status: the completed row offers Clear (file kept), the failed one Redownload.
		DownloadActivity activity = Robolectric.buildActivity(DownloadActivity.class).setup().get();
		assertEquals("Failed", shown(activity, 1)); // the list's cursor now rests on the last row
		assertEquals("Clear", tap(activity, 0));
		choose(0);
		assertEquals(-1, status(ok));
		assertTrue(new File(ok).exists());
		assertEquals("Redownload", tap(activity, 0));
		choose(0);
		ShadowActivity.IntentForResult preview = shadowOf(activity).getNextStartedActivityForResult();
		// Redownload opens the preview for a result with request code 10, passing the page URL
		// from the tail and the redownload flag.
		assertEquals(10, preview.requestCode);
		assertEquals("http://gk.example/song?hash=x", preview.intent.getStringExtra("bundle_download_link"));
		assertTrue(preview.intent.getBooleanExtra("bundle_is_redownload", false));
		// The preview's result carries the fresh mirror list, which replaces the row's link and
		// restarts the download.
		shadowOf(activity).receiveResult(preview.intent, Activity.RESULT_OK, new Intent().putExtra("bundle_download_link", good + TAIL));
		awaitLibrary(failing);
		assertEquals(good + TAIL, row(failing)[1]);
	}

	@Test
	public void menuSavesLocationsUnderExternalStorageWithASlashAndClearsCompleted() throws Exception {
		// A phone's storage root is lower case, as the app's lower-cased paths expect.
		String root = tmp.newFolder("sdcard").getAbsolutePath();
		ShadowEnvironment.setExternalStorageDirectory(new File(root).toPath());
		DownloadActivity activity = Robolectric.buildActivity(DownloadActivity.class).setup().get();
		Menu menu = new PopupMenu(activity, activity.listView).getMenu();
		activity.onCreateOptionsMenu(menu);
		activity.onOptionsItemSelected(menu.findItem(R.id.menu_download_location));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		EditText location = dialog.findViewById(R.id.et_download_location);
		assertEquals(App.downloadLocation, location.getText().toString());

		// A location outside external storage is refused with a prompt, and the dialog stays open.
		location.setText(tmp.getRoot() + "/elsewhere");
		dialog.findViewById(R.id.btn_download_location_save).performClick();
		assertEquals(activity.getString(R.string.toast_download_location_prompt1), ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());

		// Spaces are trimmed, the path is lower-cased and created, and a trailing slash is added
		// before it is saved to App.downloadLocation and the prefs.
		location.setText(" " + root + "/Songs/New ");
		dialog.findViewById(R.id.btn_download_location_save).performClick();
		assertTrue(new File(root + "/songs/new").isDirectory());
		assertEquals(root + "/songs/new/", App.downloadLocation);
		assertEquals(root + "/songs/new/", activity.getSharedPreferences("prefs_gml", Context.MODE_PRIVATE).getString("download_location", null));
		assertFalse(dialog.isShowing());

		int done = App.database.downloadTable.insertDownload("a", "b", "c", "/done", "l");
		App.database.downloadTable.setStatus(done, 22);
		App.database.downloadTable.insertDownload("a", "b", "c", "/running", "l");
		// Clear removes only completed rows; the running one stays at 20.
		activity.onOptionsItemSelected(menu.findItem(R.id.menu_clear));
		assertEquals(-1, status("/done"));
		assertEquals(20, status("/running"));
	}
}
