/*
 * A dialog button handler that moves the whole task behind other apps rather than finishing the
 * activity. The dialog and which arguments are not used.
 */
package easy.mp3.main;

import android.content.DialogInterface;

final class HideExitListener implements DialogInterface.OnClickListener {
	final MainActivity activity;
	
	HideExitListener(MainActivity mainactivity) {
		activity = mainactivity;
	}

	/**
	 * Sends the app to the background and leaves both services running.
	 */
	public final void onClick(DialogInterface dialog, int which) {
		activity.moveTaskToBack(true);
	}
}
