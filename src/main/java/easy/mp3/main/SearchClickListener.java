/*
 * View click handler that opens SearchActivity, resolving the intent's target class from the
 * stored context and launching it through the activity field.
 */
package easy.mp3.main;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import easy.mp3.music.search.SearchActivity;

final class SearchClickListener implements View.OnClickListener {
	final MainActivity activity;
	private final Context context;

	SearchClickListener(MainActivity mainactivity, Context context) {
		activity = mainactivity;
		this.context = context;
	}

	public final void onClick(View view) {
		Intent intent = new Intent();
		intent.setClass(context, SearchActivity.class);
		activity.startActivity(intent);
	}
}
