/*
 * Exit button handler that stops the player and download services and finishes the activity. Two
 * seconds later it runs ExitRunnable, which shuts down the shared connection manager and kills the
 * process.
 */
package easy.mp3.main;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;

import easy.mp3.dlv6.download.DownloadService;
import easy.mp3.dlv6.player.PlayerService;

final class ExitListener implements DialogInterface.OnClickListener {
	final MainActivity activity;

	ExitListener(MainActivity mainactivity) {
		activity = mainactivity;
	}

	public final void onClick(DialogInterface dialog, int which) {
		activity.stopService(new Intent(activity, PlayerService.class));
		activity.stopService(new Intent(activity, DownloadService.class));

		activity.finish();

		new Handler().postDelayed(new ExitRunnable(this), 2000L);
	}
}
