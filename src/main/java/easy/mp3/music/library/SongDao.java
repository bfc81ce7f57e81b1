/*
 * Wraps the songs table. insertSong adds one row per file with its tag fields, folder and
 * modification time; querySongs lists every song in one of four orders; deleteSong removes rows by
 * path; and hasSong tests whether a path is stored. setDatabase must be called first, because
 * every method uses the database field.
 */
package easy.mp3.music.library;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public final class SongDao {

	public final long insertSong(String filepath, String songname, String artistname, String albumname, String folder, String genre, String length, long modifytime) {
		ContentValues cv = new ContentValues();
		cv.put("filepath", filepath);
		cv.put("songname", songname);
		cv.put("artistname", artistname);
		cv.put("albumname", albumname);
		cv.put("folder", folder);
		cv.put("genre", genre);
		cv.put("length", length);
		cv.put("modifytime", modifytime);
		return database.insert("songs", null, cv);
	}
	
	/**
	 * SongActivity reads this field directly for its filtered queries.
	 */
	SQLiteDatabase database;
	
	// sortBy: 1 = artist, 2 = album, 3 = newest first, otherwise song name
	public final Cursor querySongs(int sortBy) {
		// Any sortBy other than 1 to 3, including the default 0, falls through to song-name order.
		return sortBy == 1 ? database.rawQuery(
				"SELECT _id, filepath, songname, artistname, albumname, genre, length FROM songs ORDER BY artistname", null) :
		sortBy == 2 ? database.rawQuery(
				"SELECT _id, filepath, songname, artistname, albumname, genre, length FROM songs ORDER BY albumname", null) : 
		sortBy == 3 ? database.rawQuery(
			"SELECT _id, filepath, songname, artistname, albumname, genre, length FROM songs ORDER BY modifytime DESC", null) :
			database.rawQuery(
				"SELECT _id, filepath, songname, artistname, albumname, genre, length FROM songs ORDER BY songname", null);
	}
	
	public final void setDatabase(SQLiteDatabase sqlitedatabase) {
		database = sqlitedatabase;
	}

	public final void deleteSong(String filepath) {
		database.delete("songs", "filepath = ? ", new String[] { filepath });
	}

	public final boolean hasSong(String filepath) {
		Cursor cur = database.query("songs", new String[] { "filepath" }, "filepath = ? ", new String[] { filepath }, null, null,
				null);
	
		try {
			// moveToNext returns true only if at least one row matched, and the finally block
			// closes the cursor whether it returns or throws.
			return cur.moveToNext();
		} finally {

			cur.close();
		}

	}

}
