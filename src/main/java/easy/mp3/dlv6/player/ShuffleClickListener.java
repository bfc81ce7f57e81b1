/*
 * Toggles shuffle on the registered service from the shuffle button, switching the icon and
 * showing a toast for the new state. Nothing happens while no service is registered.
 */
package easy.mp3.dlv6.player;

import android.view.View;
import android.widget.Toast;

import easy.mp3.main.App;
import easy.mp3.main.R;

final class ShuffleClickListener implements View.OnClickListener {
	final PlayerActivity activity;

	ShuffleClickListener(PlayerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		if (App.playerService == null) return;
		String shuffleText = "";
		if (PlayerService.isShuffle()) {
			// setShuffle also clears or seeds the service's random history, so the flag is changed
			// through it rather than written to App directly.
			App.playerService.setShuffle(false);
			activity.shuffleButton.setBackgroundDrawable(activity.getResources()
					.getDrawable(R.drawable.shuffle_off));
			shuffleText = activity.getString(R.string.toast_shuffle_off);
		} else {
			App.playerService.setShuffle(true);
			activity.shuffleButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.shuffle_on));
			shuffleText = activity.getString(R.string.toast_shuffle_on);
		}
		Toast.makeText(activity, shuffleText, Toast.LENGTH_SHORT).show();
	}
}
