/*
 * Runs a search when Enter is pressed in the search field. It stores the trimmed keyword with
 * space runs collapsed, so "  a   b " becomes "a b", then calls searchSongs and hides the
 * keyboard.
 */
package easy.mp3.music.search;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

final class SearchKeyListener implements View.OnKeyListener {

    final SearchActivity activity;
    private final EditText input;
    private final InputMethodManager inputManager;

    SearchKeyListener(SearchActivity searchActivity, EditText editText,
            InputMethodManager imm) {
        activity = searchActivity;
        input = editText;
        inputManager = imm;
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only key-down is handled, so one Enter press searches once rather than again on key-up.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
            case KeyEvent.KEYCODE_ENTER:
                activity.keyword = input.getText().toString().trim()
                        .replaceAll(" +", " ");
                activity.searchSongs();
                inputManager
                        .hideSoftInputFromWindow(input.getWindowToken(), 0);
                // Returning true consumes Enter, so the field gets no newline. Other keys return
                // false and reach the view as usual.
                return true;
            }
        }
        return false;
    }

}
