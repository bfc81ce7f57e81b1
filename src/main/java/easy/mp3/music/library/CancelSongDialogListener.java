/*
 * Closes the song dialog this listener is attached to when its button is clicked, and leaves the
 * song list and database as they are.
 */
package easy.mp3.music.library;

import android.content.DialogInterface;

final class CancelSongDialogListener implements DialogInterface.OnClickListener {

    final SongActivity activity;

    CancelSongDialogListener(final SongActivity activity) {
        this.activity = activity;
    }
    
    public final void onClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
    }
    
}
