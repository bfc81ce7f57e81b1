/*
 * View click handler that opens a fixed Twitter profile URL in whatever app handles ACTION_VIEW;
 * any launch failure, such as no handler, is silently ignored.
 */
package easy.mp3.main;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

final class TwitterClickListener implements View.OnClickListener {
	final MainActivity activity;
	
	TwitterClickListener(MainActivity mainactivity) {
		activity = mainactivity;
	}

	public final void onClick(View view) {
		try {
			Uri uri = Uri.parse("http://twitter.com/#!/example_account");
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			activity.startActivity(intent);
		} catch (Exception e) {}
	}
}
