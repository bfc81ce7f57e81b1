/*
 * Handles a tap in the playlist picker: it dismisses the dialog, moves the shared cursor to the
 * tapped index, reads that row's playlistname, adds the activity's filePath to that playlist and
 * shows a toast.
 */
package easy.mp3.music.library;

import android.content.DialogInterface;
import android.database.Cursor;
import android.widget.Toast;

import easy.mp3.main.App;

final class PlaylistPickListener
    implements android.content.DialogInterface.OnClickListener
{
    private final Cursor cursor;

    PlaylistPickListener(SongActivity songactivity, Cursor cursor1)
    {
        activity = songactivity;
        cursor = cursor1;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int index)
    {
        dialoginterface.dismiss();
        String playlistName;
        try
        {
            // The tapped index equals the cursor row position, because the picker's items come
            // from this same cursor.
            cursor.moveToPosition(index);
            playlistName = cursor.getString(cursor.getColumnIndex("playlistname"));
            App.database.playlistTable.addSongToPlaylist(activity.filePath, playlistName);
            Toast.makeText(activity, "1 song added to playlist!", Toast.LENGTH_SHORT).show();
        }
        catch (Exception exception) { }
        finally
        {
            // The cursor is closed after any pick, whether or not the insert succeeded. An
            // exception inside the try is caught silently, so no toast appears.
            if(cursor != null)
                cursor.close();
        }
    }

    final SongActivity activity;
}
