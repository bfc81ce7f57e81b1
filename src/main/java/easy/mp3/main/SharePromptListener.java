/*
 * Binds a dialog to its MainActivity so the prompt's buttons reach shareFromPrompt. The dialog and
 * which arguments go unused.
 */
package easy.mp3.main;

import android.content.DialogInterface;

final class SharePromptListener implements DialogInterface.OnClickListener {
	final MainActivity activity;
	
	SharePromptListener(MainActivity mainactivity) {
		activity = mainactivity;
	}

	/**
	 * Any button choice triggers the activity's shareFromPrompt.
	 */
	public final void onClick(DialogInterface dialog, int which) {
		activity.shareFromPrompt();
	}
}
