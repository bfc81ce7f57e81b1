/*
 * Cycles the repeat mode from OFF to ONE to ALL and back to OFF on each click, updating the button
 * icon and showing a toast that names the new mode. Nothing happens while no service is
 * registered.
 */
package easy.mp3.dlv6.player;

import android.view.View;
import android.widget.Toast;

import easy.mp3.main.App;
import easy.mp3.main.R;
import easy.mp3.main.RepeatMode;

final class RepeatClickListener implements View.OnClickListener {
	final PlayerActivity activity;

	RepeatClickListener(PlayerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		if (App.playerService == null) return;
		// The mode is read once into this local, so after one branch changes App.repeatMode the
		// later checks still compare the old value and only one branch runs.
		RepeatMode repeatMode = PlayerService.getRepeatMode();
		String repeatText = "";
		// For example, with ONE stored, this check fails, the next one sets ALL, and the last one
		// still sees ONE and is skipped.
		if (repeatMode == RepeatMode.OFF) {
			PlayerService.setRepeatMode(RepeatMode.ONE);
			activity.repeatButton.setBackgroundDrawable(activity.getResources()
					.getDrawable(R.drawable.repeat_one));
			repeatText = activity.getString(R.string.toast_repeat_current);
		}
		if (repeatMode == RepeatMode.ONE) {
			PlayerService.setRepeatMode(RepeatMode.ALL);
			activity.repeatButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.repeat_all));
			repeatText = activity.getString(R.string.toast_repeat_all);
		}
		if (repeatMode == RepeatMode.ALL) {
			PlayerService.setRepeatMode(RepeatMode.OFF);
			activity.repeatButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.repeat_off));
			repeatText = activity.getString(R.string.toast_repeat_off);
		}
		Toast.makeText(activity, repeatText, Toast.LENGTH_SHORT).show();
	}
}
