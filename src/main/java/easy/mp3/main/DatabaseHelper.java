/*
 * Opens the app's single SQLite file at schema version 1 and hands the one writable connection to
 * three table helpers, for songs, playlist entries and downloads. getInstance builds the helper on
 * its first call and returns that same object afterwards. onCreate runs when the database file is
 * first created and makes all three tables. If opening fails, a long toast is shown and
 * ProcessKillerTask kills the process 1.5 seconds later. The table helpers are still built in that
 * case, with a null connection.
 */
package easy.mp3.main;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.widget.Toast;

import easy.mp3.dlv6.download.DownloadDatabase;
import easy.mp3.music.library.PlaylistDao;
import easy.mp3.music.library.SongDao;

public class DatabaseHelper extends SQLiteOpenHelper {
	Context context;
	SQLiteDatabase database;
	public final SongDao songTable;
	public final PlaylistDao playlistTable;
	public final DownloadDatabase downloadTable;

	private DatabaseHelper(Context context) {
		super(context, "gml.db", null, 1);
		this.context = context;
		try {
			// Getting the writable database runs onCreate on first use, so the tables exist before
			// the helpers below receive the connection.
			database = this.getWritableDatabase();
		} catch (Exception e) {
			Toast
					.makeText(
							context,
							"A fatal error occurred! Please uninstall it firstly, then reboot your phone, after that, reinstall it on internal memory instead of SD card! ",
							Toast.LENGTH_LONG).show();
			new Handler().postDelayed(new ProcessKillerTask(this), 1500);
		}

		songTable = new SongDao();
		songTable.setDatabase(database);

		playlistTable = new PlaylistDao();
		playlistTable.setDatabase(database);

		downloadTable = new DownloadDatabase();
		downloadTable.setDatabase(database);
	}

	/**
	 * The context from the first call is kept for the life of the process; later calls ignore
	 * their argument.
	 */
	public static DatabaseHelper getInstance(Context context) {
		if (instance == null) {
			synchronized (DatabaseHelper.class) {
				instance = new DatabaseHelper(context);
			}
		}

		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(new StringBuilder(128).append("CREATE TABLE ")
				.append("songs (_id INTEGER PRIMARY KEY AUTOINCREMENT,filepath TEXT NOT NULL,songname TEXT NOT NULL,artistname TEXT NOT NULL,albumname TEXT NOT NULL,folder TEXT NOT NULL,genre TEXT NOT NULL,length TEXT NOT NULL,modifytime LONG NOT NULL);")
				.toString());

		db.execSQL(new StringBuilder(128).append("CREATE TABLE ")
				.append("songs_playlists (_id INTEGER PRIMARY KEY AUTOINCREMENT,filepath TEXT NOT NULL,playlistname TEXT NOT NULL);")
				.toString());

		db.execSQL(new StringBuilder(256).append("CREATE TABLE ")
				.append("downloads (_id INTEGER PRIMARY KEY AUTOINCREMENT,songname TEXT NOT NULL,artistname TEXT NOT NULL,albumname TEXT NOT NULL,filepath TEXT NOT NULL,link TEXT NOT NULL,status INTEGER NOT NULL,size INTEGER NOT NULL,progress INTEGER NOT NULL);")
				.toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Set only by getInstance; the private constructor stops other code from creating a second
	 * helper.
	 */
	private static DatabaseHelper instance;
}
