/*
 * Dialog button handler that opens dialog id 48, the new-playlist form built in
 * SongActivity.onCreateDialog.
 */
package easy.mp3.music.library;

import android.content.DialogInterface;

final class NewPlaylistClickListener
    implements android.content.DialogInterface.OnClickListener
{

    NewPlaylistClickListener(SongActivity songactivity)
    {
        activity = songactivity;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        activity.showDialog(48);
    }

    final SongActivity activity;
}
