package easy.mp3.music.library;

import android.content.Context;
import android.database.Cursor;
import android.widget.SimpleCursorAdapter;

import easy.mp3.main.R;

/**
 * Fills R.layout.category_row from the cursor, taking column names from sArg2 and view ids from
 * iArg.
 */
final class CategoryListCursorAdapter extends SimpleCursorAdapter {

	final CategoryActivity activity;

	CategoryListCursorAdapter(final CategoryActivity activity,
			final Context context, final Cursor cursor, final String[] sArg2,
			final int[] iArg) {
		super(context, R.layout.category_row, cursor, sArg2, iArg);
		this.activity = activity;
	}

}
