/*
 * A view click handler that holds its MainActivity and delegates to it, adding no logic of its
 * own.
 */
package easy.mp3.main;

import android.view.View;

final class RateButtonListener implements View.OnClickListener {

	final MainActivity activity;

	RateButtonListener(MainActivity activity) {
		this.activity = activity;
	}

	/**
	 * Every click is forwarded to the owning activity's rateApp.
	 */
	public final void onClick(View view) {
		activity.rateApp();
	}
}
