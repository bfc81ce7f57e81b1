/*
 * Confirms the save dialog. It reads the name, artist and album fields, builds a target path under
 * App.downloadLocation, and passes both to PreviewActivity.startDownload with the current download
 * link.
 */
package easy.mp3.music.search;

import android.content.DialogInterface;
import android.widget.EditText;

import easy.mp3.main.App;

final class SaveDialogClickListener implements DialogInterface.OnClickListener {

    final PreviewActivity activity;
    private final EditText editArtist;
    private final EditText editName;
    private final EditText editAlbum;

    SaveDialogClickListener(PreviewActivity previewActivity, EditText name,
            EditText artist, EditText album) {
        activity = previewActivity;
        editArtist = artist;
        editName = name;
        editAlbum = album;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Values are trimmed and lower-cased. The path and the metadata passed to startDownload
        // both use these forms.
        String name = editName.getText().toString().trim().toLowerCase();
        String artist = editArtist.getText().toString().trim().toLowerCase();
        String album = editAlbum.getText().toString().trim().toLowerCase();
        // Engine 0 saves as .m4a; every other engine value saves as .mp3.
        String ext = activity.searchEngine == 0 ? ".m4a" : ".mp3";
        // The path is location + name#artist#album#ext, with each space turned into an underscore.
        // E.g. "Hey Jude", "The Beatles" and an empty album give "hey_jude#the_beatles##.mp3"
        // after the location.
        StringBuilder builder = new StringBuilder(App.downloadLocation);
        builder.append(name.replaceAll(" ", "_"));
        builder.append("#");
        builder.append(artist.replaceAll(" ", "_"));
        builder.append("#");
        builder.append(album.replaceAll(" ", "_"));
        builder.append("#");
        builder.append(ext);
        activity.startDownload(name, artist, album, activity.downloadLink,
                builder.toString());
    }
}
