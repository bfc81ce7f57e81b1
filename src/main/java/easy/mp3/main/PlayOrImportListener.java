/*
 * On first use, as recorded by the is_first_import flag in prefs_gml, a click imports from the
 * download folder with ImportTask instead of opening the player. Each click after the flag is
 * cleared opens PlayerActivity.
 */
package easy.mp3.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import easy.mp3.dlv6.player.PlayerActivity;

final class PlayOrImportListener implements View.OnClickListener {

    final MainActivity activity;

    private final Context context;

    PlayOrImportListener(MainActivity activity, Context context) {
	this.activity = activity;
	this.context = context;
    }

    public final void onClick(View view) {
	SharedPreferences prefs = activity.getSharedPreferences("prefs_gml", Context.MODE_PRIVATE);
	if (prefs.getBoolean("is_first_import", true)) {
	    // If storage is not mounted, the flag stays true, so the next click tries the import
	    // again.
	    if (Util.isSdCardMounted(activity)) {
		new ImportTask(activity, App.downloadLocation, true).execute();
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("is_first_import", false);
		editor.commit();
	    }
	} else {
	    Intent intent = new Intent();
	    intent.setClass(context, PlayerActivity.class);
	    activity.startActivity(intent);
	}
    }
}
