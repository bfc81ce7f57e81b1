/*
 * Decides for each column of a contact row whether the ringtone mark and the star mark are
 * visible. Every other column falls back to SimpleCursorAdapter's default text binding.
 */
package easy.mp3.dlv6.editor;

import android.database.Cursor;
import android.view.View;
import android.widget.SimpleCursorAdapter;

/**
 * Shows the ringtone mark when the contact has a custom ringtone and the star mark when it is
 * starred. Returning false for any other column lets SimpleCursorAdapter bind it as text.
 */
final class ContactRowBinder implements SimpleCursorAdapter.ViewBinder {

	ContactRowBinder(ChooseContactActivity activity) {
	}

	@Override
	public final boolean setViewValue(View view, Cursor cursor, int columnIndex) {
		String column = cursor.getColumnName(columnIndex);
		boolean shown;
		if ("custom_ringtone".equals(column)) {
			String ringtone = cursor.getString(columnIndex);
			// A null value and an empty string both count as no custom ringtone, so the mark stays
			// hidden for either.
			shown = ringtone != null && ringtone.length() > 0;
		} else if ("starred".equals(column)) {
			shown = cursor.getInt(columnIndex) != 0;
		} else {
			return false;
		}
		// INVISIBLE keeps the mark's space in the layout, so the rest of the row does not shift
		// when it is hidden.
		view.setVisibility(shown ? View.VISIBLE : View.INVISIBLE);
		return true;
	}
}
