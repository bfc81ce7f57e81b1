/*
 * Closes the dialog this listener is set on when its button is clicked; the song list and the
 * database stay as they are.
 */
package easy.mp3.music.library;

import android.content.DialogInterface;

final class DismissSongInfoListener implements DialogInterface.OnClickListener {

    final SongActivity activity;

    DismissSongInfoListener(final SongActivity songActivity) {
        activity = songActivity;
    }

    public final void onClick(final DialogInterface dialog, final int which) {

        dialog.dismiss();

    }

}
