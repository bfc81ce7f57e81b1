/*
 * Handles a tap in the download option dialog: the dialog is dismissed, and DelayedActionRunnable
 * acts on the chosen index 500 ms later on the clicking thread's looper.
 */
package easy.mp3.dlv6.download;

import android.content.DialogInterface;
import android.os.Handler;

final class DialogOptionListener implements DialogInterface.OnClickListener {

	final DownloadActivity activity;

	DialogOptionListener(DownloadActivity activity) {
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		(new Handler()).postDelayed(new DelayedActionRunnable(this, which), 500L);
	}
}
