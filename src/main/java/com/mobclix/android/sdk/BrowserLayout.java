package com.mobclix.android.sdk;

import android.app.Activity;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.ArcShape;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Full-screen browser: a WebView, plus a small round close button when the options ask for the
 * "minimal" browser type.
 */
final class BrowserLayout extends RelativeLayout {
    /**
     * Instance of the controlling MobclixBrowserActivity.
     */
	final MobclixBrowserActivity browserActivity;
	
	/**
	 * Instance of the WebView within this layout.
	 */
	WebView webView;
	
	/**
	 * Url to load within the WebView.
	 */
	private String url;
	
	/**
	 * Pre-cached HTML.
	 */
	private String cachedHtml = "";
	
	/**
	 * Browser type flag.
	 */
	private String browserType = "standard";
	
	/**
	 * Activity the views of this layout are created in.
	 */
	Activity hostActivity;
	
	/**
	 * Constructor for the BrowserLayout.
	 * @param activity The controlling browser activity.
	 * @param host The activity the views are created in.
	 * @param options JSON options string.
	 */
	BrowserLayout(final MobclixBrowserActivity activity, final Activity host, final String options) {
		super(host);
		browserActivity = activity;
		
		// Any failure while building the views finishes the host activity instead of leaving a
		// partial browser on screen.
		try {
			hostActivity = host;
			
			// Extract url from the options string.
			try {
				// Each option is read in its own try, so a missing key falls back to its own
				// default without affecting the others. Options that don't parse keep the default
				// url, no cached HTML and the standard browser type.
				JSONObject optionJSON = new JSONObject(options);
				try {
					url = optionJSON.getString("url");
				}
				catch (Exception e) {
					url = "http://www.mobclix.com";
				}
				
				// Extract cached html from the options string.
				try {
					cachedHtml = optionJSON.getString("cachedHTML");
				}
				catch (Exception e) {
					cachedHtml = "";
				}
				
				// Extract browser type from the options string.
				try {
					browserType = optionJSON.getString("browserType");
				}
				catch (Exception e) {
					browserType = "standard";
				}
			}
			catch (JSONException e) {
				url = "http://www.mobclix.com";
			}
			
			// Add WebView with callback.
			webView = new WebView(host);
			activity.setProgressBarVisibility(true);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.setWebViewClient(new BrowserWebViewClient(this));
			webView.setWebChromeClient(new BrowserChromeClient(this));
			
			webView.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT
			));
			
			// Load the WebView with either cached HTML or the url.
			if (cachedHtml.equals("")) {
				webView.loadUrl(url);
			}
			else {
				webView.loadDataWithBaseURL(url, cachedHtml, "text/html", "utf-8", null);
			}
			this.addView(webView);
			
			// Add in the close button
			if (browserType.equals("minimal")) {
				// 30dp square close button, placed 5dp from the top and left edges.
				RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(
					MobclixBrowserActivity.convertToDensityPixels(activity, 30),
					MobclixBrowserActivity.convertToDensityPixels(activity, 30)
				);
				buttonParams.setMargins(
					MobclixBrowserActivity.convertToDensityPixels(activity, 5),
					MobclixBrowserActivity.convertToDensityPixels(activity, 5),
					0, 0
				);
				ImageView closeButton = new ImageView(activity);
				closeButton.setLayoutParams(buttonParams);
				closeButton.setImageResource(android.R.drawable.ic_notification_clear_all);
				
				ShapeDrawable shapeBackground = new ShapeDrawable(new ArcShape(0.0f, 360.0f));
				shapeBackground.setPadding(
					MobclixBrowserActivity.convertToDensityPixels(activity, -7),
					MobclixBrowserActivity.convertToDensityPixels(activity, -7),
					MobclixBrowserActivity.convertToDensityPixels(activity, -7),
					MobclixBrowserActivity.convertToDensityPixels(activity, -7)
				);
				closeButton.setBackgroundDrawable(shapeBackground);
				
				closeButton.setOnClickListener(new CloseClickListener(this));
				this.addView(closeButton);
			}
		}
		catch (Exception e) {
			// Something went wrong, so close the browser.
			host.finish();
		}
	}
}
