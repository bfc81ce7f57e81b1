package easy.mp3.main;

import android.content.DialogInterface;

final class MainRefreshListener implements DialogInterface.OnClickListener {
	final MainActivity activity;
	
	MainRefreshListener(MainActivity mainactivity) {
		activity = mainactivity;
	}

	/**
	 * Any button choice triggers the activity's refresh.
	 */
	public final void onClick(DialogInterface dialog, int which) {
		activity.refresh();
	}
}
