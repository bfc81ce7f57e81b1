/*
 * Toggles play and pause from the play button, keeping the button icon and the one-second progress
 * updates in step with the player state.
 */
package easy.mp3.dlv6.player;

import android.view.View;
import android.widget.Toast;

import easy.mp3.main.App;
import easy.mp3.main.R;

final class PlayClickListener implements View.OnClickListener {
	final PlayerActivity activity;

	PlayClickListener(PlayerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		if (App.playerService == null) return;
		if (PlayerService.isPlaying()) {
			App.playerService.pausePlayback();
			activity.playButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.play));
			// Stops progress ticks while paused; otherwise ProgressRunnable would keep
			// rescheduling itself.
			activity.handler.removeCallbacks(activity.progressRunnable);
		} else {
			// Playback starts only when the current index points at a row of the cursor; an index
			// at or past the end means the list has run out.
			if (App.playerService.getPlayIndex() < App.playerCursor.getCount()) {
				App.playerService.startPlayback();
				activity.playButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.pause));
				activity.handler.postDelayed(activity.progressRunnable, 1000);
			} else {
				Toast.makeText(activity, R.string.toast_empty_playlist, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
