/*
 * Builds the library's fixed menu of six category rows and sends clicks to
 * LibraryItemClickListener and the import button to OpenBrowserListener. On the first run, if the
 * SD card is mounted, it starts a non-quiet ImportTask on App.downloadLocation and then clears the
 * first-import flag in the private "prefs_gml" preferences. If the card is not mounted, the flag
 * stays true, so the import is tried again on the next onCreate.
 */
package easy.mp3.music.library;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import easy.mp3.main.App;
import easy.mp3.main.ImportTask;
import easy.mp3.main.R;
import easy.mp3.main.Util;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Library menu listing the song categories
 */
public class LibraryActivity extends Activity {

	/*
	 * View components, always useful to have references to for minimal
	 * findViewById calls
	 */
	ListView listView;

	/* For holding data-adapter specific objects */
	SimpleAdapter adapter;

	/**
	 * Backs the SimpleAdapter; each entry is a map whose "key_row_title" fills the row, and
	 * positions follow the order of the adds in onCreate, 0 "All Songs" to 5 "Playlists".
	 */
	final ArrayList items = new ArrayList();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		/* Inflate the layout */
		this.setContentView(R.layout.library);

		this.setTitle(getString(R.string.app_name) + " - Library");
		this.findViewById(R.id.btn_import).setOnClickListener(
				new OpenBrowserListener(this));
		this.listView = (ListView) this.findViewById(R.id.lv_library);
		this.adapter = new SimpleAdapter(this, items, R.layout.library_row,
				new String[] { "key_row_title" },
				new int[] { R.id.row_title });

		this.listView.setAdapter(this.adapter);
		this.listView.setOnItemClickListener(new LibraryItemClickListener(this));

		// The adapter reads this list directly, so each add is followed by notifyDataSetChanged
		// for the ListView to show it.
		HashMap map = new HashMap();
		map.put("key_row_title", "All Songs");
		this.items.add(map);
		this.adapter.notifyDataSetChanged();

		map = new HashMap();
		map.put("key_row_title", "Artists");
		this.items.add(map);
		this.adapter.notifyDataSetChanged();

		map = new HashMap();
		map.put("key_row_title", "Albums");
		this.items.add(map);
		this.adapter.notifyDataSetChanged();

		map = new HashMap();
		map.put("key_row_title", "Genres");
		this.items.add(map);
		this.adapter.notifyDataSetChanged();

		map = new HashMap();
		map.put("key_row_title", "Folders");
		this.items.add(map);
		this.adapter.notifyDataSetChanged();

		map = new HashMap();
		map.put("key_row_title", "Playlists");
		this.items.add(map);
		this.adapter.notifyDataSetChanged();

		SharedPreferences prefs = this.getSharedPreferences(
				"prefs_gml", Context.MODE_PRIVATE);

		// Defaults to true, so an install that has never written the key counts as a first run.
		if (prefs.getBoolean("is_first_import", true)) {
			/*
			 * If we run for the first time and SD Card is mounted, then start
			 * an import
			 */
			if (Util.isSdCardMounted(this)) {
				new ImportTask(this, App.downloadLocation, /* quietMode */
						false).execute();

				// Reached only once the task has started; commit writes the flag at once, so a
				// later onCreate skips the automatic import.
				SharedPreferences.Editor ed = prefs.edit();
				/* update the flag */
				ed.putBoolean("is_first_import", false);
				/* persist the data */
				ed.commit();
			}
		}
	}

	/**
	 * Does nothing beyond the superclass; the menu rows are built once in onCreate and not
	 * refreshed here.
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}

}
