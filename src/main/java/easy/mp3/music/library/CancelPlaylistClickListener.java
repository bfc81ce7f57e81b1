/*
 * Closes the new-playlist dialog (id 48, built in SongActivity.onCreateDialog) when its cancel
 * button is tapped.
 */
package easy.mp3.music.library;

import android.view.View;

final class CancelPlaylistClickListener
    implements android.view.View.OnClickListener
{

    CancelPlaylistClickListener(SongActivity songactivity)
    {
        activity = songactivity;
    }

    @Override
    public final void onClick(View view)
    {
        activity.dismissDialog(48);
    }

    final SongActivity activity;
}
