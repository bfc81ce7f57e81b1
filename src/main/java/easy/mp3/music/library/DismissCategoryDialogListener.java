/*
 * Closes the category activity's dialog 53 when the view is clicked. The rename listener closes
 * the same dialog after a successful rename.
 */
package easy.mp3.music.library;

import android.view.View;

/**
 * close dialog button listener when renaming category objects
 * 
 */
final class DismissCategoryDialogListener implements
		View.OnClickListener {

    final CategoryActivity activity;

    DismissCategoryDialogListener(final CategoryActivity category) {
        activity = category;
    }

    public final void onClick(final View v) {
        activity
				.dismissDialog(53);
    }
}
