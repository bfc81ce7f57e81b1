/*
 * On click, discards any cached dialog 12 and shows it again, so onCreateDialog rebuilds it
 * instead of reusing the old instance.
 */
package easy.mp3.music.search;

import android.view.View;

final class ShowDialogClickListener implements View.OnClickListener {

    final SearchActivity activity;

    ShowDialogClickListener(SearchActivity searchActivity) {
        activity = searchActivity;
    }

    @Override
    public final void onClick(View v) {
        activity.removeDialog(12);
        activity.showDialog(12);
    }

}
