/*
 * Records the genre spinner's chosen position in SongActivity.genrePosition; clearing the
 * selection leaves the last recorded value in place.
 */
package easy.mp3.music.library;

import android.view.View;
import android.widget.AdapterView;

final class GenreSelectedListener
    implements android.widget.AdapterView.OnItemSelectedListener
{

    GenreSelectedListener(SongActivity songactivity)
    {
        activity = songactivity;
    }

    @Override
    public final void onItemSelected(AdapterView adapterview, View view, int position, long l)
    {
        activity.genrePosition = position;
    }

    @Override
    public final void onNothingSelected(AdapterView adapterview)
    {
    }

    final SongActivity activity;
}
