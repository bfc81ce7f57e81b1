/*
 * Builds the song list once in onCreate. Each row of the song query is tested with
 * AudioEditor.isSupported, and the kept path, title and artist go into a map that a SimpleAdapter
 * shows as a two-line row. A tap reads that map back and starts RingdroidEditActivity with a file
 * URI of the path.
 */
package easy.mp3.dlv6.editor;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import easy.mp3.dlv6.editor.formats.AudioEditor;
import easy.mp3.main.App;
import easy.mp3.main.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Lists the library's songs whose files AudioEditor can cut (title and artist); a tap opens the
 * edit screen with the song's file as data.
 */
public class RingdroidSelectActivity extends ListActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.editor_select_title);

		ArrayList<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		// The cursor is closed in finally, so it is released even when reading a row throws. The
		// maps hold everything the list needs once it is closed.
		Cursor cursor = App.database.songTable.querySongs(0);
		try {
			while (cursor.moveToNext()) {
				String path = cursor.getString(cursor.getColumnIndex("filepath"));
				if (AudioEditor.isSupported(path)) {
					Map<String, String> row = new HashMap<String, String>();
					// The path is not shown in the row but is kept in the map for onListItemClick.
					row.put("filepath", path);
					row.put("songname", cursor.getString(cursor.getColumnIndex("songname")));
					row.put("artistname", cursor.getString(cursor.getColumnIndex("artistname")));
					rows.add(row);
				}
			}
		} finally {
			cursor.close();
		}
		setListAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
				new String[] { "songname", "artistname" },
				new int[] { android.R.id.text1, android.R.id.text2 }));
	}

	@Override
	protected void onListItemClick(ListView list, View view, int position, long id) {
		// getItemAtPosition returns the map stored at that index of rows, so the tapped position
		// leads straight to its path.
		Map<?, ?> row = (Map<?, ?>) list.getItemAtPosition(position);
		Intent intent = new Intent(this, RingdroidEditActivity.class);
		intent.setData(Uri.fromFile(new File((String) row.get("filepath"))));
		startActivity(intent);
	}
}
