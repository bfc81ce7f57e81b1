/*
 * Binds a dialog to its MainActivity so the prompt's buttons reach rateApp. The dialog and which
 * arguments go unused.
 */
package easy.mp3.main;

import android.content.DialogInterface;

final class RatePromptListener implements DialogInterface.OnClickListener {
	final MainActivity activity;
	
	RatePromptListener(MainActivity mainactivity) {
		activity = mainactivity;
	}

	/**
	 * Any button choice hands control to the activity's rateApp.
	 */
	public final void onClick(DialogInterface dialog, int which) {
		activity.rateApp();
	}
}
