/*
 * Opens a fixed web page through an ACTION_VIEW intent when clicked, and silently drops any
 * failure to start it, such as no app to handle it.
 */
package easy.mp3.main;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

final class FacebookButtonListener implements View.OnClickListener {
	final MainActivity activity;
	
	FacebookButtonListener(MainActivity instance) {
		activity = instance;
	}

	@Override
	public final void onClick(View v) {
		try {
			Uri uri = Uri.parse("http://www.facebook.com/sampleapp");
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			activity.startActivity(intent);
		}
		catch (Exception e) {}
	}
}
