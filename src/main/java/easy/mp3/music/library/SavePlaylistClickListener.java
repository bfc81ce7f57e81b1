/*
 * Saves the new-playlist form. The typed name is trimmed and lower-cased and checked against the
 * existing playlist names; if it is new, the current song is inserted as the playlist's first row
 * and dialog id 48 closes.
 */
package easy.mp3.music.library;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import easy.mp3.main.App;
import easy.mp3.main.R;

final class SavePlaylistClickListener
    implements android.view.View.OnClickListener
{

    SavePlaylistClickListener(SongActivity songactivity, View dialogView)
    {
        activity = songactivity;
        this.dialogView = dialogView;
    }

    @Override
    public final void onClick(View view1)
    {
        String name = ((EditText)dialogView.findViewById(R.id.et_playlist_name)).getText().toString().trim().toLowerCase();
        // The check uses the normalized name, so " Rock " becomes "rock" and matches an existing
        // "rock".
        if(App.database.playlistTable.getPlaylistNames().contains(name))
        {
            // On a duplicate name the dialog stays open so the user can edit the name.
            Toast.makeText(activity, "Playlist " + name + " already exists, please input a different name!", Toast.LENGTH_SHORT).show();
            return;
        } else
        {
            App.database.playlistTable.addSongToPlaylist(activity.filePath, name);
            Toast.makeText(activity, "1 song added to playlist!", Toast.LENGTH_SHORT).show();
            activity.dismissDialog(48);
            return;
        }
    }

    final SongActivity activity;
    private final View dialogView;
}
