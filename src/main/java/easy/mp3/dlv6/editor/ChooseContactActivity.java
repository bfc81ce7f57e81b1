/*
 * Lets the user pick a contact and sets the ringtone URI from the launching intent as that
 * contact's custom ringtone. onCreate builds a cursor-backed list and wires up the search box.
 * afterTextChanged re-queries with the typed text as a name filter, and saveRingtone writes the
 * ringtone to the chosen row and closes the screen. The adapter's cursor is the state these steps
 * share.
 */
package easy.mp3.dlv6.editor;

import android.app.ListActivity;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Contacts;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import easy.mp3.main.R;

public class ChooseContactActivity extends ListActivity implements TextWatcher {
    private SimpleCursorAdapter adapter;
	private Uri ringtoneUri;
	private TextView searchFilter;

   /**
    * A null or empty filter selects all contacts; otherwise the text may match anywhere in the
    * name, so "an" becomes the argument "%an%". Starred contacts come first, then the most
    * contacted, then the most recently contacted, and then names in alphabetical order.
    */
   private Cursor queryContacts(String filterString) {
        String select = null;
        String[] selectArgs = null;
        if (filterString != null && filterString.length() > 0) {
            select = "(DISPLAY_NAME LIKE ?)";
            selectArgs = new String[] { "%" + filterString + "%" };
        }
        return managedQuery(contactsUri(),
                                 new String[] {
                                		android.provider.BaseColumns._ID,
                                		"custom_ringtone",
                                         "display_name",
                                         "last_time_contacted",
                                         "starred",
                                         "times_contacted"
                                      },
                                 select,
                                 selectArgs,
                                 "STARRED DESC, TIMES_CONTACTED DESC, LAST_TIME_CONTACTED DESC, DISPLAY_NAME ASC");
    }
	
    /**
     * API level ECLAIR and later use the contacts provider URI; older releases fall back to the
     * legacy People table.
     */
    private static Uri contactsUri() {
    	boolean isEclair = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR;
        Uri uri;
        if(isEclair) {
        	uri = Uri.parse("content://com.android.contacts/contacts");
        } else {
        	uri = android.provider.Contacts.People.CONTENT_URI;
        }
        return uri;
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        setTitle(R.string.choose_contact_title);
        // The ringtone to assign comes from the intent's data URI; saveRingtone needs it to be
        // non-null.
        ringtoneUri = getIntent().getData();
        setContentView(R.layout.choose_contact);
        // If a SecurityException is thrown, the adapter stays null, no list is shown and a toast
        // says why.
        try {
	        // Maps the ringtone, starred and name columns to the row's three views in that order.
	        // managedQuery ties the cursor to the activity lifecycle.
	        this.adapter = new SimpleCursorAdapter(this, 
	                R.layout.contact_row, 
	                queryContacts(""),
	                new String[] { 
	        			"custom_ringtone",
	            		android.provider.Contacts.People.STARRED,
	            		"display_name", 
	                }, 
	                new int[] { R.id.row_ringtone, R.id.row_starred, R.id.row_display_name });
	        
	        this.adapter.setViewBinder(new ContactRowBinder(this));
	        
	        setListAdapter(this.adapter);
	        getListView().setOnItemClickListener(new ContactClickListener(this));
        } catch (SecurityException e) {
        	Toast.makeText(this, "Unable to read the contacts", Toast.LENGTH_LONG).show();
        }
        searchFilter = (TextView) findViewById(R.id.search_filter);
        if (searchFilter != null) {
	        searchFilter.addTextChangedListener(this);
        }
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Without a list there is nothing to filter.
		if (adapter == null) return;
		// changeCursor swaps in the filtered results and closes the previous cursor.
		adapter.changeCursor(queryContacts(searchFilter.getText().toString()));
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
	
	/**
	 * Reads the id and name at the cursor's current position, so the cursor must already be on the
	 * chosen contact. The id is appended to the contacts URI to address just that contact. Any
	 * failure is only printed, and the activity finishes either way.
	 */
	final void saveRingtone() { 
		try {
			Cursor cursor = adapter.getCursor();
			String id = cursor.getString(cursor.getColumnIndexOrThrow(android.provider.BaseColumns._ID));
			String name = cursor.getString(cursor.getColumnIndexOrThrow("display_name")); 
			
	        Uri contactUri = Uri.withAppendedPath(contactsUri(), id);
	        ContentValues values = new ContentValues();
	        values.put(Contacts.People.CUSTOM_RINGTONE, ringtoneUri.toString());
	        getContentResolver().update(contactUri, values, null, null );
	        Toast.makeText(this, getResources().getText(R.string.success_contact_ringtone) + " " + name, Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
		finish();
	}
}
