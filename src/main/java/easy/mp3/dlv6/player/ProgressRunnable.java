/*
 * Ticks once a second and reschedules itself while a service is registered and a song is loaded.
 */
package easy.mp3.dlv6.player;

import easy.mp3.main.App;

final class ProgressRunnable implements Runnable {
	final PlayerActivity activity;

	ProgressRunnable(PlayerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		if (App.playerService != null) {
			int duration = PlayerService.getDuration();
			// A zero duration ends the loop without rescheduling; onResume or the play button
			// starts it again.
			if (duration == 0) return;
			// When the bar maximum differs from the duration, a new song has been loaded, so the
			// whole song view is refreshed instead of just the position.
			if (activity.progressBar.getMax() != duration) activity.updateSongInfo();
			else if (PlayerService.isPlaying() && App.playerVisible) activity.updateProgress();
			activity.handler.postDelayed(activity.progressRunnable, 1000);
		}
	}
}
