package easy.mp3.stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Stand-in for the phone's contacts provider, which Robolectric lacks: the old Contacts.People
 * authority "contacts" (content://contacts/people) and, for API 5 and later, the newer
 * "com.android.contacts" (content://com.android.contacts/contacts), whichever a test registers it
 * under. Three contacts live in an in-memory SQLite table with the columns ChooseContactActivity
 * reads; query takes any projection, selection and order on it, and update on .../<id> changes
 * that row (custom_ringtone). Nothing else is supported.
 */
public final class ContactsProvider extends ContentProvider {
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE people (_id INTEGER PRIMARY KEY, display_name TEXT, custom_ringtone TEXT,"
				+ " starred INTEGER, times_contacted INTEGER, last_time_contacted INTEGER)");
		db.execSQL("INSERT INTO people VALUES (1, 'Ann Lee', NULL, 1, 5, 100), (2, 'Bob Stone', NULL, 0, 9, 200),"
				+ " (3, 'Dan Brown', 'content://media/internal/audio/media/7', 0, 1, 300)");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		// Unlike the real provider, the URI is ignored: every query reads the one people table.
		return db.query("people", projection, selection, args, null, null, order);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		// Selection and args are ignored; the URI's last segment alone picks the row.
		return db.update("people", values, "_id = ?", new String[] { uri.getLastPathSegment() });
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		throw new UnsupportedOperationException();
	}
}
