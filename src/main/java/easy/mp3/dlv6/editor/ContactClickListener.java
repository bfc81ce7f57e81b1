/*
 * Handles a tap in the contact list by moving the list adapter's cursor to the tapped position and
 * then calling the activity's saveRingtone. The position is used as the cursor row as is.
 */
package easy.mp3.dlv6.editor;

import android.view.View;
import android.widget.AdapterView;
import android.widget.CursorAdapter;

/**
 * Moves the contacts cursor to the tapped row, where saveRingtone reads it.
 */
final class ContactClickListener implements AdapterView.OnItemClickListener {

	final ChooseContactActivity activity;

	ContactClickListener(ChooseContactActivity activity) {
		this.activity = activity;
	}

	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		((CursorAdapter) parent.getAdapter()).getCursor().moveToPosition(position);
		activity.saveRingtone();
	}
}
