/*
 * Holds the CategoryActivity it serves and leaves everything else to SimpleCursorAdapter, which
 * copies each named cursor column into the matching view of a category_row for every cursor row.
 */
package easy.mp3.music.library;

import android.content.Context;
import android.database.Cursor;
import android.widget.SimpleCursorAdapter;

import easy.mp3.main.R;

/**
 * Fills R.layout.category_row from the cursor, taking column names from from and view ids from
 * to.
 */
final class PlaylistListAdapter extends SimpleCursorAdapter {

	final CategoryActivity activity;

	PlaylistListAdapter(final CategoryActivity activity,
			final Context context, final Cursor cursor, final String[] from,
			final int[] to) {
		super(context, R.layout.category_row, cursor, from, to);
		this.activity = activity;
	}

}
