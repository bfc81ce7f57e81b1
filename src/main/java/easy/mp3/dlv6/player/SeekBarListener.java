/*
 * Seeks the player when the user drags the progress bar and updates the elapsed-time label to
 * match.
 */
package easy.mp3.dlv6.player;

import android.widget.SeekBar;

import easy.mp3.main.App;
import easy.mp3.main.Util;

final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
	final PlayerActivity activity;

	SeekBarListener(PlayerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onProgressChanged(SeekBar bar, int progress, boolean isFromUser) {
		// Changes made by code, such as updateProgress calling setProgress, arrive with isFromUser
		// false and are ignored, so they never trigger a seek.
		if (isFromUser) {
			// The bar and the label change only after seekTo succeeds.
			if (App.playerService != null && PlayerService.seekTo(progress)) {
				activity.progressBar.setProgress(progress);
				activity.elapsedTimeView.setText(Util.formatDuration(progress / 1000));
			}
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar bar) {}

	@Override
	public final void onStopTrackingTouch(SeekBar bar) {}
}
