package easy.mp3.music.library;

import android.content.Context;
import android.database.Cursor;
import android.widget.SimpleCursorAdapter;

import easy.mp3.main.R;

/**
 * Binds the cursor columns named in sArg2 onto the view ids in iArg, inside R.layout.category_row.
 */
final class CategoryCursorAdapter extends SimpleCursorAdapter {

	final CategoryActivity	activity;

	CategoryCursorAdapter(final CategoryActivity activity,
			final Context context, final Cursor cursor, final String[] sArg2,
			final int[] iArg) {
		super(context, R.layout.category_row, cursor, sArg2, iArg);
		this.activity = activity;
	}
}
