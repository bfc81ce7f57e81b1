package easy.mp3.main;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

final class MarketLinkListener implements DialogInterface.OnClickListener {
	final MainActivity activity;
	
	MarketLinkListener(MainActivity mainactivity) {
		activity = mainactivity;
	}

	public final void onClick(DialogInterface dialog, int which) {
		// The target package is read from the activity when the button is clicked.
		Uri uri = Uri.parse("market://details?id=" + activity.newPackage);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		try {
			activity.startActivity(intent);
		} catch (Exception e) {
			// Shown when no installed app handles the market link.
			Toast.makeText(activity, "Android market was not found!", Toast.LENGTH_SHORT).show();
		}
	}
}
