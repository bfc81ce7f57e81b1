/*
 * Shows the song library grouped by artist, album, genre or folder, or the playlists, picked by an
 * integer code in the launching intent. Each onResume that finds extras runs a grouped count query
 * (or asks PlaylistDao for playlists), wraps the cursor in the matching list adapter, and releases
 * the cursor of the previous resume. For playlists only, a long press opens a context menu. Delete
 * removes the playlist's rows and requeries. Rename records the pressed name in selectedPlaylist
 * and rebuilds dialog 53, which reads that field to prefill its text box.
 */
package easy.mp3.music.library;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.database.Cursor;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import easy.mp3.main.App;
import easy.mp3.main.R;

/**
 * Lists the songs grouped by a category, or the playlists
 */
public class CategoryActivity extends Activity {
	/**
	 * Category code taken from the intent: 41 artists, 42 albums, 43 genres, 44 folders, 45
	 * playlists; only 45 turns on the context menu and its actions.
	 */
	int category;
	/**
	 * Rebuilt by onResume; onContextItemSelected reads and requeries its cursor, and the next
	 * resume closes that cursor.
	 */
	SimpleCursorAdapter adapter;
	/**
	 * Name of the playlist last long-pressed; must be set before showDialog(53) so onCreateDialog
	 * can put it in the edit box.
	 */
	String selectedPlaylist;
	String name;
	ListView categoryList;
	
	/**
	 * context menu for deleting or renaming a playlist
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		String playlist;
		PlaylistDao playlistsDao;

		/* 45: playlists */
		if (category == 45) {
			Cursor cur = adapter.getCursor();
			// The pressed row names the playlist, wherever drawing the list has left the cursor.
			cur.moveToPosition(((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position);
			// Column index 1, the second column of the playlist cursor, is taken as the playlist's
			// name.
			selectedPlaylist = cur.getString(1);

			switch (item.getItemId()) {
			case R.id.menu_delete:
				playlistsDao = App.database.playlistTable;
				playlist = selectedPlaylist;

				// Deletes every songs_playlists row whose playlistname equals the selection; the
				// name is passed as a bound argument, so quotes in it need no escaping.
				playlistsDao.database
						.delete("songs_playlists",
								"playlistname = ? ",
								new String[] { playlist });

				// Reruns the cursor's query so the list drops the deleted playlist; without it the
				// stale row stays visible.
				adapter.getCursor().requery();

				return true;

			// Android keeps a dialog built by onCreateDialog for its id and reuses it, so removing
			// it first makes the next build pick up the current selectedPlaylist.
			case R.id.menu_rename:
				/* remove the old one (for the case of updating the title) */
				removeDialog(53);
				/* show the new one */
				showDialog(53);

				return true;

			default:
				break;
			}
		}

		// Reached for any category but playlists or an unknown item id, leaving the selection to
		// default handling.
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.category);

		this.categoryList = (ListView) this.findViewById(R.id.lv_category);		
		this.categoryList.setOnItemClickListener(new CategoryItemClickListener(this));
		// show the context menu on long click
		this.registerForContextMenu(this.categoryList);

		this.setTitle(this.getString(R.string.app_name) + " - Library");
	}

	/**
	 * Only the playlist category inflates menu items; for other categories this adds nothing.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {

		if (category == 45) {
			menu.setHeaderTitle("Playlist options");

			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.playlist_context_menu, menu);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		switch (id) {
		/* rename playlist dialog */
		case 53:
			LayoutInflater factory = LayoutInflater.from(this);
			View renamePlaylistDialogView = factory.inflate(R.layout.new_playlist,
					null);
			
			EditText playlistNameEditText = (EditText) renamePlaylistDialogView
					.findViewById(R.id.et_playlist_name);
			// Prefilled with the name read in onContextItemSelected, which is why the dialog is
			// removed and rebuilt for each rename.
			playlistNameEditText.setText(selectedPlaylist);

			// The save listener gets the edit box itself so it can read whatever name the user
			// typed when the button is pressed.
			renamePlaylistDialogView.findViewById(R.id.btn_new_playlist_save)
					.setOnClickListener(new PlaylistRenameListener(this, playlistNameEditText));

			renamePlaylistDialogView.findViewById(R.id.btn_new_playlist_cancel)
					.setOnClickListener(new DismissCategoryDialogListener(this));

			dialog = new AlertDialog.Builder(this).setTitle(
					R.string.dialog_rename_playlist_title).setView(
					renamePlaylistDialogView).create();
			break;

		default:
			dialog = super.onCreateDialog(id);
		}

		return dialog;
	}

	@Override
	protected void onResume() {
		super.onResume();
		/* get the extra details */
		Bundle extras = this.getIntent().getExtras();

		if (extras != null) {
			// Falls back to 40 when the key is missing; 40 matches none of the branches below, so
			// no query is run.
			this.category = extras.getInt("bundle_category_code", 40);
			Cursor cur = null;
			// The cursor of the previous resume, released once the new adapter has replaced it.
			Cursor previous = this.adapter == null ? null : this.adapter.getCursor();

			/* 41: artists */
			if (this.category == 41) {
				// One row per artist with its song count, e.g. songs by A, A, B give (A, 2) and
				// (B, 1); the _id column is needed by the cursor adapter and comes from one row of
				// each group.
				cur = App.database.songTable.database.rawQuery(
						"SELECT _id, artistname, " + "COUNT(*) AS count "
								+ "FROM songs GROUP BY artistname "
								+ "ORDER BY artistname", null);

				/* Create an adapter to render the artists */
				this.adapter = new ArtistListAdapter(this, this, cur, new String[] {
						"artistname", "count" }, new int[] {
						R.id.row_title, R.id.children_number });
			}

			/* 42: albums */
			if (this.category == 42) {
				cur = App.database.songTable.database.rawQuery(
						"SELECT _id, albumname, " + "COUNT(*)  AS count "
								+ "FROM songs GROUP BY albumname "
								+ "ORDER BY albumname", null);
				this.adapter = new AlbumListAdapter(this, this, cur, new String[] {
						"albumname", "count" }, new int[] {
						R.id.row_title, R.id.children_number });
			}

			/* 43: genres */
			if (this.category == 43) {
				cur = App.database.songTable.database.rawQuery(
						"SELECT _id, genre, " + "COUNT(*)  AS count "
								+ "FROM songs GROUP BY genre ORDER BY genre",
						null);
				this.adapter = new GenreListAdapter(this, this, cur, new String[] {
						"genre", "count" }, new int[] {
						R.id.row_title, R.id.children_number });
			}

			/* 44: folders */
			if (this.category == 44) {
				cur = App.database.songTable.database.rawQuery(
						"SELECT _id, folder, " + "COUNT(*)  AS count "
								+ "FROM songs GROUP BY folder ORDER BY folder",
						null);
				this.adapter = new FolderListAdapter(this, this, cur, new String[] {
						"folder", "count" }, new int[] {
						R.id.row_title, R.id.children_number });
			}

			/* 45: playlists */
			if (this.category == 45) {
				// The playlist adapter binds the cursor's playlistname and count columns, so
				// listPlaylists must return both.
				cur = App.database.playlistTable.listPlaylists();
				this.adapter = new PlaylistListAdapter(this, this, cur, new String[] {
						"playlistname", "count" },
						new int[] { R.id.row_title, R.id.children_number });
			}

			// The activity now deactivates and requeries this cursor along with its own lifecycle.
			this.startManagingCursor(cur);
			this.categoryList.setAdapter(adapter);
			// Management is stopped before closing, so the activity no longer tries to requery or
			// close the old cursor later.
			if (previous != null) {
				this.stopManagingCursor(previous);
				previous.close();
			}

		}
	}
}
