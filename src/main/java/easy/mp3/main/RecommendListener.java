/*
 * Dialog button handler that opens the store page for the package saved under "recom_pack" in the
 * prefs_gml preferences, falling back to a placeholder id, and then stores "recom_checked" as
 * true.
 */
package easy.mp3.main;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

final class RecommendListener implements DialogInterface.OnClickListener {
	final MainActivity activity;
	
	RecommendListener(MainActivity mainactivity) {
		activity = mainactivity;
	}

	public final void onClick(DialogInterface dialog, int which) {
		try {
			SharedPreferences prefs = activity.getSharedPreferences("prefs_gml", Context.MODE_PRIVATE);
			String packagename = prefs.getString("recom_pack", "com.example.app");
			
			Uri uri = Uri.parse("market://details?id=" + packagename);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			activity.startActivity(intent);
			
			// The flag is written only after startActivity succeeds; if that throws, the catch
			// returns before the commit and the flag stays unset.
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("recom_checked", true);
			editor.commit();
		} catch (Exception e) {
			return;
		}
	}
}
