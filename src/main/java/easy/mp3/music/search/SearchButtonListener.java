/*
 * Search button handler. It copies the trimmed field text into activity.keyword, runs searchSongs,
 * then hides the soft keyboard for that field.
 */
package easy.mp3.music.search;

import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

final class SearchButtonListener implements View.OnClickListener {

    final SearchActivity activity;
    private final InputMethodManager inputManager;
    private final EditText input;

    SearchButtonListener(SearchActivity searchActivity, EditText editText,
            InputMethodManager imm) {
        activity = searchActivity;
        input = editText;
        inputManager = imm;
    }

    @Override
    public final void onClick(View v) {
        // Unlike SearchKeyListener, runs of inner spaces are kept here.
        activity.keyword = input.getText().toString().trim();
        activity.searchSongs();
        inputManager.hideSoftInputFromWindow(input.getWindowToken(), 0);
    }

}
