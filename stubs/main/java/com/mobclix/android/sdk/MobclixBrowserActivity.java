package com.mobclix.android.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;

/**
 * Stand-in for the ad SDK's browser activity, which is not part of this project. It shows a
 * BrowserLayout built from the options JSON in the intent's "options" extra.
 */
public class MobclixBrowserActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_PROGRESS);
		setContentView(new BrowserLayout(this, this, getIntent().getStringExtra("options")));
	}

	/** Converts density-independent pixels to pixels of this screen. */
	static int convertToDensityPixels(Context context, int dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
