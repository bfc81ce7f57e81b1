/*
 * Opens the tapped entry of the browser's file list by resolving the row's stored name against the
 * current directory and passing that File to navigateTo.
 */
package easy.mp3.music.library;

import android.view.View;
import android.widget.AdapterView;

import java.io.File;
import java.util.HashMap;

final class BrowserItemClickListener implements AdapterView.OnItemClickListener {

	  BrowserItemClickListener(BrowserActivity browseractivity) {
		browser = browseractivity;
	}

	@Override
	public final void onItemClick(AdapterView adapterview, View view, int position,
			long l) {
		// A position at or past files.size() does nothing.
		if (position < browser.files.size()) {
			File file = new File(
					browser.currentDirectory,
					((HashMap)browser.files.get(position)).get("key_file_name").toString());
			browser.navigateTo(file);
		}
	}

	final BrowserActivity browser;
}
