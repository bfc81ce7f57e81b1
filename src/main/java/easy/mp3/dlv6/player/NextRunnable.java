/*
 * Moves the service to the next track and refreshes the player screen, or shows the empty-playlist
 * toast when there is nothing to play.
 */
package easy.mp3.dlv6.player;

import android.widget.Toast;

import easy.mp3.main.App;
import easy.mp3.main.R;

/**
 * Perform tasks on while clicking Next
 */
final class NextRunnable implements Runnable {
	final NextClickListener listener;

	NextRunnable(NextClickListener listener) {
		this.listener = listener;
	}

	@Override
	public final void run() {
		if (App.playerService == null) return;
		// playNext returns false only when the shared cursor has no rows.
		if (App.playerService.playNext()) {
			listener.activity.updateSongInfo();
		} else {
			Toast.makeText(listener.activity, R.string.toast_empty_playlist, Toast.LENGTH_SHORT).show();
		}
	}
}
