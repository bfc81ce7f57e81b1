/*
 * Robolectric tests for the ringtone editor flow. RingdroidSelectActivity lists songs,
 * RingdroidEditActivity trims one between its start and end markers and saves the cut, and
 * ChooseContactActivity assigns the cut to a contact. setUp writes a 10 s silent MP3, registers a
 * contacts provider, and adds song rows for the MP3 and for an m4a path; tearDown deletes those
 * rows. key and drag feed raw key and touch events to the markers.
 */
package easy.mp3.dlv6.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import easy.mp3.dlv6.editor.formats.AudioEditor;
import easy.mp3.main.App;
import easy.mp3.main.R;
import easy.mp3.stubs.ContactsProvider;
import easy.mp3.stubs.Device;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RingtoneEditorTest {
	/**
	 * The silent MP3 that setUp writes under App.downloadLocation.
	 */
	File mp3;

	@Before
	public void setUp() throws Exception {
		Device.setUp();
		// The same provider is registered under the short contacts authority as well as the full
		// one, so either form of contacts URI reaches it.
		ShadowContentResolver.registerProviderInternal("contacts",
				Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts"));
		mp3 = new File(App.downloadLocation + "silence.mp3");
		mp3.getParentFile().mkdirs();
		// 383 silent MPEG-1 Layer III frames (128 kbit/s, 44.1 kHz, mono, 417 bytes): 10 s.
		byte[] frame = new byte[417];
		frame[0] = (byte) 0xff; frame[1] = (byte) 0xfb; frame[2] = (byte) 0x90; frame[3] = (byte) 0xc4;
		FileOutputStream out = new FileOutputStream(mp3);
		// 383 frames of 1152 samples at 44,100 Hz give 441,216 samples, about 10.0 s, which the
		// editor shows as 0:10.
		for (int i = 0; i < 383; i++) out.write(frame);
		out.close();
		App.database.songTable.insertSong(mp3.getPath(), "Silence", "Nobody", "", "", "", "0:10", 0);
		// A second song at an m4a path puts more than one format in the select list.
		App.database.songTable.insertSong("/sdcard/x.m4a", "Other", "Nobody", "", "", "", "0:10", 0);
	}

	@After
	public void tearDown() {
		App.database.songTable.deleteSong(mp3.getPath());
		App.database.songTable.deleteSong("/sdcard/x.m4a");
	}

	RingdroidEditActivity openEditor() {
		Intent intent = new Intent().setData(Uri.fromFile(mp3));
		RingdroidEditActivity edit = Robolectric.buildActivity(RingdroidEditActivity.class, intent).setup().get();
		// Idling lets the editor's loading work finish before the test reads its fields.
		shadowOf(Looper.getMainLooper()).idle();
		return edit;
	}

	static void key(View marker, int code, int presses) {
		// Repeated ACTION_DOWN events with a single ACTION_UP at the end act as a key held down
		// for that many repeats.
		for (int i = 0; i < presses; i++) marker.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		marker.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
	}

	static void drag(View marker, float dx) {
		long t = SystemClock.uptimeMillis();
		// Down at x 100, one move by dx, then up at the moved spot; all events share one
		// timestamp.
		marker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		marker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100 + dx, 10, 0));
		marker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100 + dx, 10, 0));
	}

	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The contacts provider as it answers an app without the contacts permission. */
	public static class DeniedContacts extends ContentProvider {
		public boolean onCreate() { return true; }
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Every query fails, so the chooser gets an exception instead of a cursor.
			throw new SecurityException("no permission to read contacts");
		}
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	@Test
	public void unreadableContactsSayWhyAndTypingFiltersNothing() {
		Robolectric.setupContentProvider(DeniedContacts.class, "com.android.contacts");
		ChooseContactActivity choose = Robolectric.buildActivity(ChooseContactActivity.class,
				new Intent().setData(Uri.fromFile(mp3))).setup().get();
		((TextView) choose.findViewById(R.id.search_filter)).setText("o");
		// Filtering with no readable contacts leaves the list empty, and the toast gives the
		// reason.
		assertEquals(0, choose.getListView().getCount());
		assertEquals("Unable to read the contacts", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void selectCutSaveAndGiveToContact() throws Exception {
		RingdroidSelectActivity select = Robolectric.buildActivity(RingdroidSelectActivity.class).setup().get();
		ListView songs = select.getListView();
		int row = -1;
		for (int i = 0; i < songs.getCount(); i++) {
			String path = (String) ((Map<?, ?>) songs.getItemAtPosition(i)).get("filepath");
			// Every listed song must pass AudioEditor.isSupported; the loop also finds the MP3's
			// row.
			assertTrue(AudioEditor.isSupported(path));
			if (path.equals(mp3.getPath())) row = i;
		}
		shadowOf(songs).performItemClick(row);
		Intent intent = shadowOf(select).getNextStartedActivity();
		assertEquals(RingdroidEditActivity.class.getName(), intent.getComponent().getClassName());

		RingdroidEditActivity edit = Robolectric.buildActivity(RingdroidEditActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Duration 0:10", text(edit, R.id.tv_duration));
		View end = edit.findViewById(R.id.marker_end);
		// One right press moves the start marker by 100 ms.
		key(edit.findViewById(R.id.marker_start), KeyEvent.KEYCODE_DPAD_RIGHT, 1);
		// Dragging the end marker left by 40% of its travel range moves it from 10 s to about 6 s.
		drag(end, -0.4f * (((View) end.getParent()).getWidth() - end.getWidth()));
		assertEquals(100, edit.startMs);
		assertEquals(6000, edit.endMs, 30);
		assertEquals("End 0:06", text(edit, R.id.tv_end));

		// Saving writes the cut into the ringtones folder and opens the contact chooser with the
		// cut's URI.
		edit.findViewById(R.id.btn_save).performClick();
		intent = shadowOf(edit).getNextStartedActivity();
		assertEquals(ChooseContactActivity.class.getName(), intent.getComponent().getClassName());
		File cut = new File(intent.getData().getPath());
		assertEquals(App.downloadLocation + "ringtones/", cut.getParent() + "/");
		assertTrue(cut.length() > 0 && cut.length() < mp3.length());
		// The cut's duration matches the selection, about 5900 ms, within 60 ms.
		assertEquals(edit.endMs - edit.startMs, AudioEditor.open(cut.getPath(), null).getDuration(), 60);
		// Only the file is removed; the URI in the intent is still used below.
		cut.delete();

		ChooseContactActivity choose = Robolectric.buildActivity(ChooseContactActivity.class, intent).setup().get();
		ListView contacts = choose.getListView();
		// Ann is starred, Dan has a ringtone.
		for (int i = 0; i < 3; i++) {
			View v = contacts.getAdapter().getView(i, null, contacts);
			assertEquals(i == 0, v.findViewById(R.id.row_starred).getVisibility() == View.VISIBLE);
			assertEquals(i == 2, v.findViewById(R.id.row_ringtone).getVisibility() == View.VISIBLE);
		}
		((TextView) choose.findViewById(R.id.search_filter)).setText("o");
		// Typing o leaves two contacts, and the first of them is Bob Stone.
		assertEquals(2, contacts.getCount());
		shadowOf(contacts).performItemClick(0);
		assertEquals("Ringtone set for Bob Stone", ShadowToast.getTextOfLatestToast());
		// Exactly one contact, Bob Stone, now has the cut's URI as its custom ringtone.
		Cursor c = choose.getContentResolver().query(Uri.parse("content://com.android.contacts/contacts"),
				new String[] { "display_name" }, "custom_ringtone = ?", new String[] { intent.getData().toString() }, null);
		assertTrue(c.moveToFirst());
		assertEquals("Bob Stone", c.getString(0));
		assertEquals(1, c.getCount());
		assertTrue(choose.isFinishing());
	}

	@Test
	public void markersStayInOrderWithinTheSong() {
		RingdroidEditActivity edit = openEditor();
		View start = edit.findViewById(R.id.marker_start), end = edit.findViewById(R.id.marker_end);
		int duration = edit.duration;
		// Past either end a marker is clamped: the start stays at 0 and the end at the song's
		// duration.
		key(start, KeyEvent.KEYCODE_DPAD_LEFT, 1);
		key(end, KeyEvent.KEYCODE_DPAD_RIGHT, 1);
		assertEquals(0, edit.startMs);
		assertEquals(duration, edit.endMs);
		// Held down, the step grows from the sixth repeat: 5 x 1 + 2 steps of 100 ms.
		key(start, KeyEvent.KEYCODE_DPAD_RIGHT, 6);
		assertEquals(700, edit.startMs);
		// 200 presses toward the start stop the end marker at the start marker, 700 ms.
		key(end, KeyEvent.KEYCODE_DPAD_LEFT, 200);
		assertEquals(700, edit.endMs);
		end.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		// With room above it again, one press moves the end up by 100 ms.
		assertEquals(800, edit.endMs);
		drag(start, 5000);
		// A far drag to the right stops the start marker at the end marker, 800 ms.
		assertEquals(800, edit.startMs);
	}
}
