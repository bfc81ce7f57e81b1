/*
 * Stores playlist membership in the songs_playlists table as one row per song path and playlist
 * name, so a playlist exists only while it has rows. setDatabase must be called first, because
 * every method uses the database field.
 */
package easy.mp3.music.library;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public final class PlaylistDao {
	
	public final long addSongToPlaylist(String filepath, String playlistname) {
		ContentValues cv = new ContentValues();
		cv.put("filepath", filepath);
		cv.put("playlistname", playlistname);
		return database.insert("songs_playlists", null, cv);
	}
	
	SQLiteDatabase database;

	public final Cursor listPlaylists() {
		// Returns one row per playlist name with its song count; for example, three rows named
		// "rock" give count 3.
		return database
				.rawQuery(
						"SELECT _id, playlistname, COUNT(*)  AS count FROM songs_playlists GROUP BY playlistname ORDER BY playlistname", null);
	}
	public final void setDatabase(SQLiteDatabase sqlitedatabase) {
		database = sqlitedatabase;
	}

	public final void removeSongFromPlaylists(String filepath) {
		// Removes the path from every playlist at once.
		database.delete("songs_playlists", "filepath = ? ", new String[] { filepath });
	}
	
	public final ArrayList getPlaylistNames() {
		ArrayList names = new ArrayList();
		Cursor cursor = null;
		
		try {
			cursor = database.rawQuery("SELECT playlistname FROM songs_playlists GROUP BY playlistname ORDER BY playlistname", null);
		while (cursor.moveToNext())
			names.add(cursor.getString(0));
		return names;
		}
		finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
	}
	
}
