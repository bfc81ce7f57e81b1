/*
 * Opens LibraryActivity when the bound view is clicked. The target class is resolved against the
 * stored context, but the activity is started through MainActivity.
 */
package easy.mp3.main;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import easy.mp3.music.library.LibraryActivity;

final class OpenLibraryListener implements View.OnClickListener {

	final MainActivity activity;

	private final Context context;

	OpenLibraryListener(MainActivity activity, Context context) {
		this.activity = activity;
		this.context = context;
	}

	public final void onClick(View view) {
		Intent intent = new Intent();
		intent.setClass(context, LibraryActivity.class);
		activity.startActivity(intent);
	}
}
