/*
 * Handles the Previous button by posting a PreviousRunnable to the activity's handler, so the
 * track change runs after this click callback returns.
 */
package easy.mp3.dlv6.player;

import android.view.View;

final class PreviousClickListener implements View.OnClickListener {
	final PlayerActivity activity;

	PreviousClickListener(PlayerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		activity.handler.post(new PreviousRunnable(this));
	}
}
