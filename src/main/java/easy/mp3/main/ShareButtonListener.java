/*
 * Forwards each click to MainActivity.shareApp, which opens the share chooser.
 */
package easy.mp3.main;

import android.view.View;

final class ShareButtonListener implements View.OnClickListener {
	final MainActivity activity;
	
	ShareButtonListener(MainActivity instance) {
		activity = instance;
	}

	@Override
	public final void onClick(View v) {
		activity.shareApp();
	}
}
