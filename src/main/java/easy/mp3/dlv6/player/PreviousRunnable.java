/*
 * Moves the service to the previous track and refreshes the screen, or shows the empty-playlist
 * toast; it does nothing while no service is registered.
 */
package easy.mp3.dlv6.player;

import android.widget.Toast;

import easy.mp3.main.App;
import easy.mp3.main.R;

/**
 * Perform tasks on while clicking Previous
 */
final class PreviousRunnable implements Runnable {
	final PreviousClickListener listener;

	PreviousRunnable(PreviousClickListener listener) {
		this.listener = listener;
	}

	@Override
	public final void run() {
		if (App.playerService != null) {
			// playPrevious returns false only for an empty cursor.
			if (App.playerService.playPrevious()) {
				listener.activity.updateSongInfo();
			} else {
				Toast.makeText(listener.activity, R.string.toast_empty_playlist, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
