/*
 * Opens the song list for a tapped category row. The row's second cursor column becomes the
 * activity's name, and the category code and that name are sent as extras to SongActivity, whose
 * loadSongs reads them back.
 */
package easy.mp3.music.library;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

final class CategoryItemClickListener
    implements android.widget.AdapterView.OnItemClickListener
{

    CategoryItemClickListener(CategoryActivity categoryactivity)
    {
        activity = categoryactivity;
    }

    @Override
    public final void onItemClick(AdapterView adapterview, View view, int position, long l)
    {
        Cursor cursor = (Cursor)activity.adapter.getItem(position);
        activity.name = cursor.getString(1);
        Intent intent = new Intent(activity, SongActivity.class);
        intent.putExtra("bundle_category_code", activity.category);
        intent.putExtra("bundle_row_title", activity.name);
        activity.startActivity(intent);
    }

    final CategoryActivity activity;
}
