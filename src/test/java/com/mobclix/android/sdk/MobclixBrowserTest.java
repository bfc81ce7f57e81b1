/*
 * Robolectric tests for the browser activity. open builds it with a JSON options extra, and layout
 * takes the BrowserLayout out of the content view. Each test checks how the WebView loads, how
 * BrowserWebViewClient routes links, how custom video is overlaid, or what the close button does.
 */
package com.mobclix.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MobclixBrowserTest {

	/**
	 * Builds the activity with the options string as its only extra and runs it through setup, so
	 * the browser is already laid out when this returns.
	 */
	MobclixBrowserActivity open(String options) {
		Intent intent = new Intent().putExtra("options", options);
		return Robolectric.buildActivity(MobclixBrowserActivity.class, intent).setup().get();
	}

	/**
	 * The BrowserLayout is taken as the first child of the activity's content frame.
	 */
	BrowserLayout layout(MobclixBrowserActivity activity) {
		return (BrowserLayout) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void minimalBrowserLoadsTheUrlAndItsCloseButtonCloses() {
		MobclixBrowserActivity activity = open("{\"url\":\"http://ads.example/page\",\"browserType\":\"minimal\"}");
		BrowserLayout layout = layout(activity);
		assertEquals("http://ads.example/page", shadowOf(layout.webView).getLastLoadedUrl());
		// The minimal browser adds the close button as the layout's second child, sized at 30
		// density-independent pixels.
		ImageView close = (ImageView) layout.getChildAt(1);
		int size = MobclixBrowserActivity.convertToDensityPixels(activity, 30);
		assertEquals(size, close.getLayoutParams().width);
		close.performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void optionsFallBackToDefaults() {
		BrowserLayout standard = layout(open("{\"url\":\"http://ads.example/a\"}"));
		// With no browserType the layout holds only the WebView, so there is no close button.
		assertEquals(1, standard.getChildCount());

		ShadowWebView cached = shadowOf(layout(open("{\"url\":\"http://ads.example/b\",\"cachedHTML\":\"<p>hi</p>\"}")).webView);
		// Given cachedHTML, the page is loaded as data with the URL as its base, and the URL
		// itself is never loaded.
		assertNull(cached.getLastLoadedUrl());
		assertEquals("http://ads.example/b", cached.getLastLoadDataWithBaseURL().baseUrl);
		assertEquals("<p>hi</p>", cached.getLastLoadDataWithBaseURL().data);

		// Options that are not JSON fall back to the default URL.
		assertEquals("http://www.mobclix.com", shadowOf(layout(open("not json")).webView).getLastLoadedUrl());
	}

	@Test
	public void otherSchemesGoToOtherAppsAndWebLinksStay() {
		MobclixBrowserActivity activity = open("{\"url\":\"http://ads.example/a\"}");
		WebView webView = layout(activity).webView;
		BrowserWebViewClient client = (BrowserWebViewClient) shadowOf(webView).getWebViewClient();

		// A mail link returns true and is handed to another app as an ACTION_VIEW intent with the
		// same data, while the page stays where it was.
		assertTrue(client.shouldOverrideUrlLoading(webView, "mailto:ads@example.com"));
		Intent mail = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, mail.getAction());
		assertEquals("mailto:ads@example.com", mail.getDataString());
		assertEquals("http://ads.example/a", shadowOf(webView).getLastLoadedUrl());

		// A web link also returns true, but it is loaded into the same WebView and starts no
		// activity.
		assertTrue(client.shouldOverrideUrlLoading(webView, "https://ads.example/next"));
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals("https://ads.example/next", shadowOf(webView).getLastLoadedUrl());

		// A link that no installed app takes leaves the page as it is.
		shadowOf(activity.getApplication()).checkActivities(true);
		assertTrue(client.shouldOverrideUrlLoading(webView, "market://details?id=none"));
		assertEquals("https://ads.example/next", shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void customVideoViewSitsOverTheOverlayUntilItCompletes() {
		MobclixBrowserActivity activity = open("{\"url\":\"http://ads.example/a\"}");
		BrowserChromeClient chrome = (BrowserChromeClient) shadowOf(layout(activity).webView).getWebChromeClient();
		View video = new View(activity);
		boolean[] hidden = new boolean[1];
		// onShowCustomView wraps the video in an overlay attached to the view tree; the overlay
		// consumes touches, as onTouchEvent returns true even for null.
		chrome.onShowCustomView(video, () -> hidden[0] = true);
		FrameLayout overlay = (FrameLayout) video.getParent();
		assertTrue(overlay.getParent() != null);
		assertTrue(overlay.onTouchEvent(null));

		// Completion removes the overlay and calls the callback that was given with the view.
		new VideoCompletionListener((VideoCompletionOverlay) overlay).onCompletion(null);
		assertNull(overlay.getParent());
		assertTrue(hidden[0]);
	}
}
