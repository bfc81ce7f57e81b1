/*
 * A SimpleCursorAdapter with its layout fixed to category_row and no overridden methods. Each
 * listed column is bound to its view by the default copying, so the cursor must hold every named
 * column.
 */
package easy.mp3.music.library;

import android.content.Context;
import android.database.Cursor;
import android.widget.SimpleCursorAdapter;

import easy.mp3.main.R;

/**
 * Cursor adapter fixed to the category_row layout. The caller supplies the column and view arrays,
 * which must match in length and order.
 */
final class ArtistListAdapter extends SimpleCursorAdapter
{

    ArtistListAdapter(CategoryActivity categoryactivity1, Context context, Cursor cursor, String from[], int to[])
    {
        super(context, R.layout.category_row, cursor, from, to);
        categoryactivity = categoryactivity1;
    }

    final CategoryActivity categoryactivity;
}
