/*
 * Deletes the selected song when its dialog button is clicked. It removes the song's library row
 * and its playlist rows, refreshes the song list, then deletes the file from storage.
 */
package easy.mp3.music.library;

import android.content.DialogInterface;

import easy.mp3.main.App;

import java.io.File;

final class DeleteSongListener implements DialogInterface.OnClickListener {

    final SongActivity activity;

    DeleteSongListener(final SongActivity songActivity) {
        activity = songActivity;
    }

    public final void onClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
        /* delete the file and its rows in the database */
        App.database.songTable.deleteSong(activity.filePath);
        App.database.playlistTable.removeSongFromPlaylists(activity.filePath);
        activity.adapter.getCursor().requery();
        final File file = new File(activity.filePath);
        // The exists check only skips the file deletion when the file is already gone; the rows
        // are removed either way.
        if (file.exists()) {
            file.delete();
        }
    }

}
