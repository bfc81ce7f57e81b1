/*
 * Carries out the option picked in a song's options dialog. Inside a playlist, choice 2 removes
 * the song from that playlist and each later action moves down one place. An action at which n
 * outside a playlist is therefore at n+1 inside one.
 */
package easy.mp3.music.library;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;

import easy.mp3.main.App;
import easy.mp3.dlv6.player.PlayerService;

final class SongOptionsListener implements DialogInterface.OnClickListener {

	final SongActivity activity;
	private final boolean inPlaylist;

	SongOptionsListener(final SongActivity activity, final boolean inPlaylist) {
	    this.activity = activity;
	    
		this.inPlaylist = inPlaylist;
	}

	public final void onClick(final DialogInterface dialog, final int which) {
		dialog.dismiss();

		// The adapter's cursor is shared through App.playerCursor. Its current position, set when
		// the row was tapped, is passed to PlayerService along with libraryTitle as the play path.
		if (which == 0) {
			/* start the player service at the selected song */
			final Cursor cursor = activity.adapter.getCursor();
			App.playerCursor = cursor;
			final Intent serviceIntent = new Intent(activity
					.getApplicationContext(), PlayerService.class);
			serviceIntent.putExtra("bundle_play_position", cursor
					.getPosition());
			serviceIntent.putExtra("bundle_play_path",
					activity.libraryTitle);
			serviceIntent.putExtra("bundle_need_play", true);
			activity.startService(serviceIntent);
		}
		if (which == 1) {
			activity
					.removeDialog(47);
			activity
					.showDialog(47);
		}
		if (which == 2) {
			if (inPlaylist) {
				/* remove from playlist */
				App.database.playlistTable.database.delete("songs_playlists",
						"filepath = ? and playlistname = ? ", new String[]{
								activity.filePath, activity.rowTitle});
				activity.adapter.getCursor().requery();
			} else {
				activity
						.removeDialog(49);
				activity
						.showDialog(49);
			}
		}
		if (which == 3) {
			if (inPlaylist) {
				activity
						.removeDialog(49);
				activity
						.showDialog(49);
			} else {
				activity.shareSong();
			}
		}
		// For example, choice 4 outside a playlist removes the song from the library, while inside
		// one it shares the song and choice 5 removes it. Choice 7 does something only inside a
		// playlist.
		if (which == 4) {
			if (inPlaylist) {
				activity.shareSong();
			} else {
				/*
				 * removes the song from the global library database
				 */
				App.database.songTable.deleteSong(activity.filePath);
				App.database.playlistTable.removeSongFromPlaylists(activity.filePath);
				activity.adapter.getCursor().requery();
			}

		}
		if (which == 5) {
			if (inPlaylist) {
				/*
				 * removes the song from the global library database
				 */
				App.database.songTable.deleteSong(activity.filePath);
				App.database.playlistTable.removeSongFromPlaylists(activity.filePath);
				activity.adapter.getCursor().requery();
			} else {
				activity
						.removeDialog(51);
				activity
						.showDialog(51);
			}
		}
		if (which == 6) {
			if (inPlaylist) {
				activity
						.removeDialog(51);
				activity
						.showDialog(51);
			} else {
				activity
						.removeDialog(52);
				activity
						.showDialog(52);
			}

		}
		if (which == 7) {
			if (inPlaylist) {
				activity
						.removeDialog(52);
				activity
						.showDialog(52);
			}
		}
	}
}
