/*
 * A list adapter whose whole behaviour is SimpleCursorAdapter's: it fills category_row views from
 * the given cursor and column-to-view mapping, and it holds the CategoryActivity it was built for.
 */
package easy.mp3.music.library;

import android.content.Context;
import android.database.Cursor;
import android.widget.SimpleCursorAdapter;

import easy.mp3.main.R;

/**
 * Binds the cursor columns named in from onto the view ids in to, inside R.layout.category_row.
 */
final class GenreListAdapter extends SimpleCursorAdapter {

	final CategoryActivity	activity;

	GenreListAdapter(final CategoryActivity activity,
			final Context context, final Cursor cursor, final String[] from,
			final int[] to) {
		super(context, R.layout.category_row, cursor, from, to);
		this.activity = activity;
	}
}
