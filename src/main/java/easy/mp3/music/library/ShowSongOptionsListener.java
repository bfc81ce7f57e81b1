/*
 * Opens song options dialog 54 on click, removing it first so showDialog builds a fresh dialog
 * instead of reusing the cached one.
 */
package easy.mp3.music.library;

import android.view.View;

final class ShowSongOptionsListener implements View.OnClickListener {

    final SongActivity activity;

    ShowSongOptionsListener(final SongActivity songActivity) {
        activity = songActivity;
    }

    public final void onClick(final View v) {
        activity.removeDialog(54);
        activity.showDialog(54);
    }
}
