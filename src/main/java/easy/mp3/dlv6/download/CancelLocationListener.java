/*
 * Closes the download-location dialog, id 31, without saving anything typed into its field.
 */
package easy.mp3.dlv6.download;

import android.view.View;

final class CancelLocationListener implements View.OnClickListener {

	final DownloadActivity activity;

	CancelLocationListener(DownloadActivity activity) {
		this.activity = activity;
	}

	public final void onClick(View view) {
		activity.dismissDialog(31);
	}
}
