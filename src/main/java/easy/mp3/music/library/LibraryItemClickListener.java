/*
 * Turns a tap on the library's main list into the screen for that row. Row 0 opens the song list
 * with an empty row title, and rows 1 to 5 open the category list. Each row sends its own category
 * code so the started screen knows what to show.
 */
package easy.mp3.music.library;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

final class LibraryItemClickListener implements AdapterView.OnItemClickListener {

	final LibraryActivity activity;

	LibraryItemClickListener(final LibraryActivity library) {
		activity = library;
	}

	public final void onItemClick(final AdapterView<?> parent, final View view,
			final int position, final long id) {

		/* return immediately if the row position is out of bounds */
		if (position >= activity.items.size()) {
			return;
		}

		// For example, position 0 sends code 40 to SongActivity and position 3 sends code 43 to
		// CategoryActivity. Positions above 5 that are still in range match no branch and start
		// nothing.
		if (position == 0) {
			/* open the song activity with an empty row title */
			final Intent intent = new Intent(activity, SongActivity.class);
			intent.putExtra("bundle_category_code", 40);
			intent.putExtra("bundle_row_title", "");
			activity.startActivity(intent);
		}

		if (position == 1) {
			final Intent intent = new Intent(activity, CategoryActivity.class);
			intent.putExtra("bundle_category_code", 41);
			activity.startActivity(intent);
		}

		if (position == 2) {
			final Intent intent = new Intent(activity, CategoryActivity.class);
			intent.putExtra("bundle_category_code", 42);
			activity.startActivity(intent);
		}

		if (position == 3) {
			final Intent intent = new Intent(activity, CategoryActivity.class);
			intent.putExtra("bundle_category_code", 43);
			activity.startActivity(intent);
		}

		if (position == 4) {
			final Intent intent = new Intent(activity, CategoryActivity.class);
			intent.putExtra("bundle_category_code", 44);
			activity.startActivity(intent);
		}

		if (position == 5) {
			final Intent intent = new Intent(activity, CategoryActivity.class);
			intent.putExtra("bundle_category_code", 45);
			activity.startActivity(intent);
		}

	}

}
