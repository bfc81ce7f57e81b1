/*
 * Renames the playlist selected in the category activity to the text typed in the dialog's field,
 * and rejects names that already exist with a toast.
 */
package easy.mp3.music.library;

import android.content.ContentValues;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import easy.mp3.main.App;

import java.util.List;

final class PlaylistRenameListener implements View.OnClickListener {

    private final EditText nameField;
    final CategoryActivity activity;

    PlaylistRenameListener(final CategoryActivity activity, final EditText editText) {
        this.activity = activity;
        nameField = editText;
    }

    public final void onClick(final View v) {
        // The name is trimmed and lowercased before the duplicate check, so "Rock " and "rock"
        // both count as the name rock.
        final String name = nameField.getText().toString().trim().toLowerCase();
        final List<String> list = App.database.playlistTable.getPlaylistNames();
        if (list.contains(name)) {
            Toast.makeText(activity, "Playlist " + name + " already exists, please input a different name!", Toast.LENGTH_SHORT)
                    .show();
        } else {
            final String oldName = activity.selectedPlaylist;
            final ContentValues values = new ContentValues();
            values.put("playlistname", name);
            // Every songs_playlists row holding the old name is rewritten, which moves all of that
            // playlist's songs at once. The list is then requeried and dialog 53 closed, so only a
            // rejected name keeps the dialog open.
            App.database.playlistTable.database.update("songs_playlists", values, "playlistname =? ", new String[]{oldName});
            activity.adapter.getCursor().requery();
            activity.dismissDialog(53);
        }
    }

}
