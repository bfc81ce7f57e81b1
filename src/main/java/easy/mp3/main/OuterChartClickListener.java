/*
 * View click handler that opens OuterChartActivity. The intent's target class is resolved against
 * the stored context, while the activity field launches it.
 */
package easy.mp3.main;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import easy.mp3.music.search.OuterChartActivity;

final class OuterChartClickListener implements View.OnClickListener {
	final MainActivity activity;
	private final Context context;

	OuterChartClickListener(MainActivity mainactivity, Context context) {
		activity = mainactivity;
		this.context = context;
	}

	public final void onClick(View view) {
		Intent intent = new Intent();
		intent.setClass(context, OuterChartActivity.class);
		activity.startActivity(intent);
	}
}
