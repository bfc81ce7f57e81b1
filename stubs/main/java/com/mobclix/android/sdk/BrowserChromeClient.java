package com.mobclix.android.sdk;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Stand-in for the ad SDK's chrome client: page progress goes to the activity's progress bar, and
 * a full-screen HTML5 video is shown over a VideoCompletionOverlay.
 */
final class BrowserChromeClient extends WebChromeClient {
	final BrowserLayout layout;
	CustomViewHolder holder;

	BrowserChromeClient(BrowserLayout instance) {
		layout = instance;
	}

	@Override
	public void onProgressChanged(WebView view, int progress) {
		// The window's progress bar runs from 0 to 10000.
		layout.browserActivity.setProgress(progress * 100);
	}

	@Override
	public void onShowCustomView(View view, CustomViewCallback callback) {
		holder = new CustomViewHolder(view, callback);
		holder.overlay = new VideoCompletionOverlay(layout.browserActivity, holder);
		holder.overlay.addView(view);
		layout.browserActivity.addContentView(holder.overlay, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void onHideCustomView() {
		if (holder != null) {
			holder.hide();
			holder = null;
		}
	}
}
