/*
 * Wraps the downloads table of the SQLiteDatabase given through setDatabase. That call must come
 * before any other method, because each one uses the field. Rows are addressed by _id. Callers
 * such as DownloadService requery App.downloadCursor themselves after a change.
 */
package easy.mp3.dlv6.download;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

// Status codes: 20 downloading, 21 paused, 22 completed, 23 failed, 24 queued
public final class DownloadDatabase {

	/**
	 * New rows start with status 20, size 5242880 and progress 0 until setStatus, setSize and
	 * setProgress change them. The returned _id is the insert result cast to int, which
	 * SQLiteDatabase gives as -1 on failure.
	 */
	public final int insertDownload(String songName, String artistName, String
			albumName, String filePath, String downloadLink) {
		ContentValues cv = new ContentValues();
		cv.put("songname", songName);
		cv.put("artistname", artistName);
		cv.put("albumname", albumName);
		cv.put("filepath", filePath);
		cv.put("link", downloadLink);
		cv.put("status", Integer.valueOf(20));
		cv.put("size", Integer.valueOf(5242880));
		cv.put("progress", Integer.valueOf(0));
		return (int) database.insert("downloads", null, cv);
	}

	public final Cursor queryAll() {
		// Rows are grouped by status, 20 first and 24 last, and kept in _id order within each
		// group.
		String sql = "SELECT * FROM downloads ORDER BY status, _id";
		return database.rawQuery(sql, null);
	}

	public final void setSize(int downloadId, int fileSize) {
		ContentValues cv = new ContentValues();
		cv.put("size", Integer.valueOf(fileSize));
		String whereClause = "_id = ? ";
		String whereArgs[] = {
			String.valueOf(downloadId)
		};
		database.update("downloads", cv, whereClause, whereArgs);
	}

	public final void setLink(int downloadId, String downloadLink) {
		ContentValues cv = new ContentValues();
		cv.put("link", downloadLink);
		String whereClause = "_id = ? ";
		String whereArgs[] = {
				String.valueOf(downloadId)
		};
		database.update("downloads", cv, whereClause, whereArgs);
	}

	public final void setDatabase(SQLiteDatabase database) {
		this.database = database;
	}

	/**
	 * Returns columns 1 to 5 and column 8, as text, of the row. DownloadService.startNextQueued
	 * passes them to DownloadTask as the names, path and link, and then the last as the progress
	 * argument.
	 */
	public final String[] getDownloadInfo(int downloadId) {
		String downloadInfo[];
		Cursor cursor;
		downloadInfo = null;
		cursor = null;
		try {
			downloadInfo = new String[6];
			String downloadQuery = "SELECT * FROM downloads WHERE _id = ?";
			String queryArgs[] = {
					String.valueOf(downloadId)
			};
			cursor = database.rawQuery(downloadQuery, queryArgs);
			cursor.moveToFirst();
			downloadInfo[0] = cursor.getString(1);
			downloadInfo[1] = cursor.getString(2);
			downloadInfo[2] = cursor.getString(3);
			downloadInfo[3] = cursor.getString(4);
			downloadInfo[4] = cursor.getString(5);
			downloadInfo[5] = String.valueOf(cursor.getInt(8));
		} finally {
			cursor.close();
		}
		return downloadInfo;
	}

	/**
	 * Turns every downloading (20) and queued (24) row into paused (21), with one update per
	 * status using the same values.
	 */
	public final void pauseAll() {
		ContentValues cv = new ContentValues();
		cv.put("status", Integer.valueOf(21));
		String whereClause = "status = ? ";
		String whereArgs[] = {
				String.valueOf(20)
		};
		database.update("downloads", cv, whereClause, whereArgs);
		database.update("downloads", cv, whereClause, new String[] {
				String.valueOf(24)
		});
	}

	public final void deleteDownload(int downloadId) {
		String whereClause = "_id = ? ";
		String whereArgs[] = {
				String.valueOf(downloadId)
		};
		database.delete("downloads", whereClause, whereArgs);
	}

	public final void setProgress(int downloadId, int progress) {
		ContentValues val = new ContentValues();
		val.put("progress", Integer.valueOf(progress));
		String whereClause = "_id = ? ";
		String whereArgs[] = {
				String.valueOf(downloadId)
		};
		database.update("downloads", val, whereClause, whereArgs);
	}

	public final void deleteCompleted() {
		String whereClause = "status = ? ";
		String whereArgs[] = {
				String.valueOf(22)
		};
		database.delete("downloads", whereClause, whereArgs);
	}

	/**
	 * The code is stored as given, with no check against the known statuses.
	 */
	public final void setStatus(int downloadId, int downloadStatus) {
		ContentValues val = new ContentValues();
		val.put("status", Integer.valueOf(downloadStatus));
		String whereClause = "_id = ? ";
		String whereArgs[] = {
				String.valueOf(downloadId)
		};
		database.update("downloads", val, whereClause, whereArgs);
	}

	private SQLiteDatabase database;
}
