/*
 * Closes the song dialog this listener is attached to on any button click, leaving the song list
 * and the database unchanged.
 */
package easy.mp3.music.library;

import android.content.DialogInterface;

final class DismissSongDialogListener implements DialogInterface.OnClickListener {

    final SongActivity activity;

    DismissSongDialogListener(final SongActivity activity) {
        this.activity = activity;
    }
    
    public final void onClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
    }

}
