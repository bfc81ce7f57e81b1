/*
 * Handles a pick in the engine chooser. It stores the picked index in engineIndex, labels
 * engineButton A to D and reruns the search with the current keyword.
 */
package easy.mp3.music.search;

import android.content.DialogInterface;
import android.widget.EditText;

import easy.mp3.main.R;

final class EngineDialogClickListener implements DialogInterface.OnClickListener {

    final SearchActivity activity;

    EngineDialogClickListener(SearchActivity searchActivity) {
        activity = searchActivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // which is the position of the picked item. A value outside 0 to 3 changes neither field,
        // but the search below still runs.
        if (which == 0) {
            activity.engineIndex = 0;
            activity.engineButton.setText(" A ");
        }
        if (which == 1) {
            activity.engineIndex = 1;
            activity.engineButton.setText(" B ");
        }
        if (which == 2) {
            activity.engineIndex = 2;
            activity.engineButton.setText(" C ");
        }
        if (which == 3) {
            activity.engineIndex = 3;
            activity.engineButton.setText(" D ");
        }
        // The keyword is re-read from the text field, so the chosen engine searches for what is
        // typed now.
        EditText editText = (EditText) activity.findViewById(R.id.et_name);
        activity.keyword = editText.getText().toString().trim();
        activity.searchSongs();
    }

}
