package com.mobclix.android.sdk;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient.CustomViewCallback;

/**
 * Stand-in for the ad SDK's holder of a page's custom (full-screen video) view, the overlay it
 * sits on and the callback that tells the page it is gone.
 */
final class CustomViewHolder {
	final View customView;
	final CustomViewCallback callback;
	VideoCompletionOverlay overlay;

	CustomViewHolder(View view, CustomViewCallback viewCallback) {
		customView = view;
		callback = viewCallback;
	}

	/** Takes the overlay, with the custom view on it, off the screen. */
	void hide() {
		ViewGroup parent = (ViewGroup) overlay.getParent();
		if (parent != null) {
			parent.removeView(overlay);
			callback.onCustomViewHidden();
		}
	}
}
