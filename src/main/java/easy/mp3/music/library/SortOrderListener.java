/*
 * Maps dialog choice n, for n from 0 to 3, to sort_by equal to n, then commits it and reloads the
 * songs.
 */
package easy.mp3.music.library;

import android.content.DialogInterface;
import android.content.SharedPreferences;

/**
 * sort order dialog listener: stores the choice and requeries the song list.
 * 
 */
final class SortOrderListener implements DialogInterface.OnClickListener {

    final SongActivity activity;
    private final SharedPreferences pref;

    SortOrderListener(final SongActivity activity, final SharedPreferences preferences) {
        this.activity = activity;
        pref = preferences;
    }

    public final void onClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();

        SharedPreferences.Editor editor = pref.edit();

        if (which == 0) {
            editor.putInt("sort_by", 0);
            // commit writes the value synchronously, so it is saved before loadSongs runs.
            editor.commit();
            activity.loadSongs();
        }
        if (which == 1) {
            editor.putInt("sort_by", 1);
            editor.commit();
            activity.loadSongs();
        }
        if (which == 2) {
            editor.putInt("sort_by", 2);
            editor.commit();
            activity.loadSongs();
        }
        if (which == 3) {
            editor.putInt("sort_by", 3);
            editor.commit();
            activity.loadSongs();
        }
        // This runs on every click, including a choice above 3 that sets no preference and reloads
        // nothing.
        activity.adapter.notifyDataSetChanged();
    }
}
