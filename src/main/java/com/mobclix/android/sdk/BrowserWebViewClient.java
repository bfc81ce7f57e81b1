package com.mobclix.android.sdk;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class BrowserWebViewClient extends WebViewClient {
	final BrowserLayout layout;
	
	BrowserWebViewClient(BrowserLayout instance) {
		super();
		layout = instance;
	}

	/**
	 * Called whenever a page is finally loaded, but not used.
	 * @param view The WebView.
	 * @param url The url.
	 */
	@Override
	public final void onPageFinished (WebView view, String url) {
		
	}
	
	/**
	 * Called by the system when a navigation is occuring, determines whether
	 * the action should continue through the MobclixBrowser or be handled by
	 * launching an app using an intent.
	 * @param view The WebView.
	 * @param url The url.
	 */
	@Override
	public final boolean shouldOverrideUrlLoading (WebView view, String url) {
		// Determine whether the url should be loaded through the browser or an app.
		Uri linkURL = Uri.parse(url);
		// Only links whose scheme is neither http nor https are handed to another app through an
		// ACTION_VIEW intent; when no app takes it the page stays as it is. Links with no scheme,
		// and web links, stay in this WebView.
		if (linkURL.getScheme() != null && !linkURL.getScheme().equals("http") && !linkURL.getScheme().equals("https")) {
			Intent intent = new Intent(Intent.ACTION_VIEW, linkURL);
			try {
				layout.browserActivity.startActivity(intent);
			} catch (ActivityNotFoundException e) {
			}
		}
		else {
			view.loadUrl(url);
		}
		// Returning true stops the WebView from loading the url itself. Every navigation follows
		// the choice made above.
		return true;
	}
}
