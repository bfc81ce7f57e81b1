/*
 * Validates and saves the folder typed in dialog 31: the text must start with the external storage
 * root, and the folder must exist or be creatable. On success it is stored with a trailing slash
 * in prefs_gml and App.downloadLocation, and the dialog closes. On failure a toast is shown and
 * the dialog stays open.
 */
package easy.mp3.dlv6.download;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import easy.mp3.main.App;
import easy.mp3.main.R;

import java.io.File;

final class SaveLocationListener implements View.OnClickListener {

	final DownloadActivity activity;
	private final EditText editText;

	SaveLocationListener(DownloadActivity activity, EditText editText) {
		this.activity = activity;
		this.editText = editText;
	}

	public final void onClick(View view) {
		boolean directoryReady = false;
		// Lowercased, like every path the app stores, and tested against the lowercased storage
		// root.
		String location = editText.getText().toString().trim().toLowerCase();
		// Example: with root /mnt/sdcard, " /MNT/SDCARD/Music " becomes "/mnt/sdcard/music",
		// passes this check and is saved as "/mnt/sdcard/music/".
		if (!location.startsWith(Environment.getExternalStorageDirectory().getAbsolutePath().toLowerCase())) {
			Toast.makeText(activity, R.string.toast_download_location_prompt1, Toast.LENGTH_LONG).show();
		} else {
			File directory = new File(location);
			if (directory.exists()) {
				directoryReady = true;
			} else {
				directoryReady = directory.mkdirs();
			}
			if (directoryReady) {
				if (!location.endsWith("/")) {
					location = location + "/";
				}
				SharedPreferences prefs = activity.getSharedPreferences("prefs_gml", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("download_location", location);
				editor.commit();
				App.downloadLocation = location;
				activity.dismissDialog(31);
			} else {
				Toast.makeText(activity, R.string.toast_download_location_prompt2, Toast.LENGTH_LONG).show();
			}
		}
	}
}
