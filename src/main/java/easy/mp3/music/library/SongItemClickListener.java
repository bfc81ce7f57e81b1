/*
 * Handles a tap on a song row by copying that row's path and tags from the adapter's cursor into
 * the activity's fields. If the SD card is mounted, it then either opens dialog 46 for the song
 * or, when the file has vanished, purges the song from the library and playlists.
 */
package easy.mp3.music.library;

import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import easy.mp3.main.App;
import easy.mp3.main.R;
import easy.mp3.main.Util;

/**
 * song row list OnItemCLickListener.
 * 
 */
final class SongItemClickListener implements AdapterView.OnItemClickListener {

	final SongActivity activity;

	SongItemClickListener(final SongActivity activity) {
		this.activity = activity;
	}

	public final void onItemClick(final AdapterView<?> parent, final View view,
			final int position, final long id) {

		final Cursor cursor = activity.adapter.getCursor();
		// The cursor is moved to the tapped row so the fields read below belong to it; later
		// dialogs and listeners use these stored fields.
		cursor.moveToPosition(position);
		activity.filePath = cursor.getString(cursor
				.getColumnIndex("filepath"));
		activity.songName = cursor.getString(cursor
				.getColumnIndex("songname"));
		activity.artistName = cursor.getString(cursor
				.getColumnIndex("artistname"));
		activity.albumName = cursor.getString(cursor
				.getColumnIndex("albumname"));
		activity.genre = cursor.getString(cursor
				.getColumnIndex("genre"));

		// With no SD card mounted nothing more happens, but the fields above are already set.
		if (Util.isSdCardMounted(activity)) {
			if (!Util.fileExists(activity.filePath)) {
				/*
				 * song does not exist anymore so cleanup database and show
				 * message to user about deleted file
				 */
				App.database.songTable.deleteSong(activity.filePath);
				App.database.playlistTable.removeSongFromPlaylists(activity.filePath);

				cursor.requery();
				Toast.makeText(activity,
						R.string.toast_file_does_not_exist,
						Toast.LENGTH_LONG).show();
			} else {
				// Removing before showing rebuilds dialog 46 with the song fields just stored.
				activity
						.removeDialog(46);
				activity
						.showDialog(46);
			}
		}
	}

}
