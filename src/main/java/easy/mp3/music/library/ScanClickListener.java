/*
 * Starts an ImportTask on the browser's current directory path, passing false as its third
 * argument.
 */
package easy.mp3.music.library;

import android.view.View;

import easy.mp3.main.ImportTask;

final class ScanClickListener implements android.view.View.OnClickListener {

	  ScanClickListener(BrowserActivity browseractivity) {
		browser = browseractivity;
	}

	@Override
	public final void onClick(View view) {

		
		 new ImportTask(browser,browser.currentDirectory.getAbsolutePath(), false).execute();
	}

	final BrowserActivity browser;
}
