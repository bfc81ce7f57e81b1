package com.mobclix.android.sdk;

import android.view.View;

/**
 * Stand-in for the ad SDK's close button listener: closes the browser.
 */
final class CloseClickListener implements View.OnClickListener {
	final BrowserLayout layout;

	CloseClickListener(BrowserLayout instance) {
		layout = instance;
	}

	public void onClick(View view) {
		layout.browserActivity.finish();
	}
}
