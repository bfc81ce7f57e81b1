/*
 * A SimpleCursorAdapter with its layout fixed to category_row. Nothing is overridden, so each
 * listed column is copied into its matching view by the default binding. The cursor must contain
 * every column named in from.
 */
package easy.mp3.music.library;

import android.content.Context;
import android.database.Cursor;
import android.widget.SimpleCursorAdapter;

import easy.mp3.main.R;

/**
 * Binds category cursors to the category_row layout. The caller supplies matching column and view
 * arrays.
 */
final class AlbumListAdapter extends SimpleCursorAdapter
{

    AlbumListAdapter(CategoryActivity categoryactivity1, Context context, Cursor cursor, String from[], int to[])
    {
        super(context, R.layout.category_row, cursor, from, to);
        categoryactivity = categoryactivity1;
    }

    final CategoryActivity categoryactivity;
}
