/*
 * Binds each cursor row into the shared category_row layout for a CategoryActivity list.
 * SimpleCursorAdapter does all of the binding, and the constructor only keeps the owning activity
 * alongside it.
 */
package easy.mp3.music.library;

import android.content.Context;
import android.database.Cursor;
import android.widget.SimpleCursorAdapter;

import easy.mp3.main.R;

/**
 * Maps the cursor columns in from onto the view ids in to, using the shared
 * R.layout.category_row.
 */
final class FolderListAdapter extends SimpleCursorAdapter {
	final CategoryActivity activity;

	FolderListAdapter(final CategoryActivity activity,
			final Context context, final Cursor cursor, final String[] from,
			final int[] to) {
		super(context, R.layout.category_row, cursor, from, to);
		this.activity = activity;
	}
}
