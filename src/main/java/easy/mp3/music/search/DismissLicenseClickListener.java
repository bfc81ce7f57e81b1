/*
 * Closes the license dialog, built under id 15 by SearchActivity.onCreateDialog, when its cancel
 * button is clicked.
 */
package easy.mp3.music.search;

import android.view.View;

final class DismissLicenseClickListener implements View.OnClickListener {
	final SearchActivity activity;

	DismissLicenseClickListener(SearchActivity activity) {
		this.activity = activity;
	}

	public final void onClick(View v) {
		activity.dismissDialog(15);
	}
}
