/*
 * Handles a tap on a download row. While external storage is mounted, the row's columns are copied
 * into DownloadActivity's fields and dialog 30 is shown for them; otherwise the tap does nothing.
 */
package easy.mp3.dlv6.download;

import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

import easy.mp3.main.Util;

final class SongItemClickListener implements AdapterView.OnItemClickListener {

	final DownloadActivity activity;

	SongItemClickListener(DownloadActivity activity) {
		this.activity = activity;
	}

	public final void onItemClick(AdapterView parent, View view, int position, long id) {
		if (Util.isSdCardMounted(activity)) {
			Cursor cursor = activity.downloadAdapter.getCursor();
			cursor.moveToPosition(position);
			activity.downloadId = cursor.getInt(cursor.getColumnIndex("_id"));
			activity.songName = cursor.getString(cursor.getColumnIndex("songname"));
			activity.artistName = cursor.getString(cursor.getColumnIndex("artistname"));
			activity.albumName = cursor.getString(cursor.getColumnIndex("albumname"));
			activity.filePath = cursor.getString(cursor.getColumnIndex("filepath"));
			activity.downloadLink = cursor.getString(cursor.getColumnIndex("link"));
			activity.status = cursor.getInt(cursor.getColumnIndex("status"));
			activity.progress = cursor.getInt(cursor.getColumnIndex("progress"));
			// removeDialog drops the cached dialog so onCreateDialog rebuilds the items for this
			// row's status.
			activity.removeDialog(30);
			activity.showDialog(30);
		}
	}
}
