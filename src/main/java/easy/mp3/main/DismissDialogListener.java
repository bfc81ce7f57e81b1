/*
 * Dialog button handler that dismisses the dialog it is attached to and does nothing else.
 */
package easy.mp3.main;

import android.content.DialogInterface;

final class DismissDialogListener implements DialogInterface.OnClickListener {
	final MainActivity activity;
	
	DismissDialogListener(MainActivity mainactivity) {
		activity = mainactivity;
	}

	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
