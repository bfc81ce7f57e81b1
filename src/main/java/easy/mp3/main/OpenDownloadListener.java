/*
 * Opens DownloadActivity when the bound view is clicked. The target class is resolved against the
 * stored context, but the activity is started through MainActivity.
 */
package easy.mp3.main;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import easy.mp3.dlv6.download.DownloadActivity;

final class OpenDownloadListener implements View.OnClickListener {

	final MainActivity activity;

	private final Context context;

	OpenDownloadListener(MainActivity activity, Context context) {
		this.activity = activity;
		this.context = context;
	}

	public final void onClick(View view) {
		Intent intent = new Intent();
		intent.setClass(context, DownloadActivity.class);
		activity.startActivity(intent);
	}
}
