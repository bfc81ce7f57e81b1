/*
 * Lists the songs of one library category, either all songs or those of one artist, album, genre,
 * folder or playlist, and hosts the dialogs that act on one song. The category code and title come
 * from the starting intent's extras. onResume calls loadSongs, which reads them together with the
 * saved sort order and replaces the list's cursor adapter. The dialogs are built by id in
 * onCreateDialog from the song fields. Several listener classes share this activity's fields, such
 * as filePath and genrePosition.
 */
package easy.mp3.music.library;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import easy.mp3.main.App;
import easy.mp3.main.MetadataReader;
import easy.mp3.main.R;

import java.io.File;

public class SongActivity extends Activity {
    /**
     * The list's current adapter; loadSongs swaps in a new one and then closes the old one's
     * cursor.
     */
    SimpleCursorAdapter adapter;
    /**
     * The song the dialogs act on. onCreateDialog reads these fields, PlaylistPickListener and
     * SavePlaylistClickListener read filePath, and shareSong and the delete dialog use filePath as
     * the file on storage.
     */
    String songName;
    String artistName;
    String albumName;
    String genre;
    String filePath;
    /**
     * Set in loadSongs from the intent: 40 all songs, 41 artist, 42 album, 43 genre, 44 folder and
     * 45 playlist, as each query's WHERE clause shows. Code 45 also selects the playlist option
     * list in dialog id 46.
     */
    int categoryCode;
    /**
     * The name the category is filtered on, bound as the query parameter; category 40 ignores it.
     */
    String rowTitle;
    ListView listView;
    /**
     * Appended to the window title once loadSongs has picked the query.
     */
    String libraryTitle;
    /**
     * Index in R.array.genres_array last chosen in the edit-tag spinner, written by
     * GenreSelectedListener.
     */
    int genrePosition;
    final Handler handler = new Handler();
    final void shareSong() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(
                android.content.Intent.EXTRA_EMAIL, "");
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                "Song: " + songName);
        intent
                .putExtra(
                        android.content.Intent.EXTRA_TEXT,
                        "The attachment is the song's MP3 file.\n\nIt was downloaded by GPod Music.");
        // Uri.fromFile gives a file: Uri for filePath, which the receiving app opens to read the
        // attachment.
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filePath)));
        intent.setType("audio/*");
        startActivity(Intent.createChooser(intent, "Choose client"));
    }
    MetadataReader metadataReader;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, or they return null.
        setContentView(R.layout.song);
        metadataReader = new MetadataReader(this);
        listView = (ListView) findViewById(R.id.lv_song);
        listView.setOnItemClickListener(new SongItemClickListener(this));
        Toast.makeText(this,
                "Tips: Tap the song to show options",
                Toast.LENGTH_SHORT).show();
        findViewById(R.id.btn_sort)
                .setOnClickListener(new ShowSongOptionsListener(this));
    }
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            // Edit-tag dialog: the three text fields start with the song's current tags. Save
            // passes the fields and the genre names to RenameSongListener, and Cancel goes to
            // DismissSongDialogListener.
            case 49:
                LayoutInflater layoutInflater = LayoutInflater
                        .from(this);
                View view = layoutInflater.inflate( R.layout.edit_tag, null);
                EditText songNameField = (EditText) view
                        .findViewById(R.id.et_song_name);
                EditText artistNameField = (EditText) view
                        .findViewById(R.id.et_artist_name);
                EditText albumNameField = (EditText) view
                        .findViewById(R.id.et_album_name);
                Spinner genreSpinner = (Spinner) view
                        .findViewById(R.id.sp_genre);
		
		
                songNameField.setText(songName);
                artistNameField.setText(artistName);
                albumNameField.setText(albumName);
		
		
                // The spinner and the genres array below read the same resource, so a spinner
                // position is also an index into genres.
                ArrayAdapter<CharSequence> arrayAdapter = ArrayAdapter
                        .createFromResource(this,
                                R.array.genres_array,
                                android.R.layout.simple_spinner_item);

                arrayAdapter
                        .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                genreSpinner.setAdapter(arrayAdapter);
                genreSpinner.setOnItemSelectedListener(new GenreSelectedListener(this));
				
                String[] genres = getResources().getStringArray(
                        R.array.genres_array);
				
                // preselect the song's current genre
                for (int i = 0; i < genres.length; i++) {
					
                    // Only an exact, case-sensitive match preselects; for example, "rock" would
                    // not select "Rock". A null genre, or one missing from the list, leaves the
                    // spinner on its first entry.
                    if (this.genre!= null
                            && this.genre.equals(genres[i])) {
                        genreSpinner.setSelection(i, true);
                        break;
                    }
                }
                dialog = new AlertDialog.Builder(this).setTitle(
						R.string.dialog_edit_tag_title)
                        .setView(view).setPositiveButton(R.string.dialog_btn_save,
                                new RenameSongListener(this, songNameField,
                                        artistNameField, albumNameField, genres)).setNegativeButton(
                                getString(R.string.dialog_btn_cancel),
                                new DismissSongDialogListener(this))
                        .create();
                break;
            // Song options: songs shown from a playlist (category 45) get the playlist option list
            // and all others get the general list; SongOptionsListener receives the same flag.
            case 46:
                boolean inPlaylist = categoryCode == 45;
                dialog = new AlertDialog.Builder(this).setTitle(
                        R.string.dialog_song_option_title)
                        .setItems(
                                inPlaylist ? R.array.playlist_song_option_array
                                        : R.array.other_song_option_array,
                                new SongOptionsListener(this, inPlaylist)).create();
                break;
            // Playlist picker. -1 means no item is checked at first. Labels come from the cursor's
            // "playlistname" column, and PlaylistPickListener reads the tapped row from the same
            // cursor. The negative button opens dialog 48 to create a new playlist. The activity
            // manages the cursor, so it is closed at the latest when the activity is destroyed.
            case 47:
                // One row per playlist name, from PlaylistDao.listPlaylists; with no playlists the
                // list is empty and only the new-playlist button remains.
                Cursor cursor = App.database.playlistTable.listPlaylists();
                startManagingCursor(cursor);
                AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(
                        R.string.dialog_add_to_playlist_title)
                        .setSingleChoiceItems(cursor, -1, "playlistname",
                                new PlaylistPickListener(this, cursor)).setNegativeButton(
                                R.string.dialog_add_to_playlist_btn_new_playlist,
                                new NewPlaylistClickListener(this));
                dialog = builder.create();
                break;
            // New-playlist form: its save and cancel buttons are plain views inside the layout,
            // not dialog buttons, so tapping them doesn't close the dialog by itself.
            // SavePlaylistClickListener leaves the dialog open on a duplicate name and calls
            // dismissDialog(48) otherwise.
            case 48:
								
                LayoutInflater playlistInflater = LayoutInflater
                        .from(this);
				
                View playlistView = playlistInflater.inflate(
                        R.layout.new_playlist, null);
				
                // The save listener gets the inflated view so it can read the name field when it
                // is tapped.
                playlistView.findViewById(R.id.btn_new_playlist_save)
                        .setOnClickListener(new SavePlaylistClickListener(this,
                                playlistView));
                playlistView.findViewById(R.id.btn_new_playlist_cancel)
                        .setOnClickListener(new CancelPlaylistClickListener(this));
                dialog = new AlertDialog.Builder(this).setTitle(
						R.string.dialog_new_playlist_title).setView(playlistView).create();
				
				
                break;
            // Song details: the message is the text MetadataReader.describeSong builds from the
            // path and the four tag fields, with a single OK button.
            case 52:
                AlertDialog.Builder builder2 =	new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_info)
                        .setTitle(
                                R.string.dialog_song_detail_title);
				
						
                        String str = MetadataReader.describeSong(filePath,
				
                        songName, artistName, albumName, genre);
	
				
                dialog = builder2.setMessage(str).setPositiveButton(
                        getString(R.string.dialog_btn_ok),
                        new DismissSongInfoListener(this)).create();
				
                break;
            // Delete confirmation that names the full path; Delete goes to DeleteSongListener and
            // Cancel to CancelSongDialogListener.
            case 51:
                dialog = new AlertDialog.Builder(this).setIcon(
                        android.R.drawable.ic_dialog_alert).setTitle(
						R.string.dialog_confirm_delete_title).setMessage(
						"Are you sure you want to delete the MP3 file " + filePath + " from sdcard permanently?")
                        .setPositiveButton(R.string.dialog_confirm_delete_btn_delete, new DeleteSongListener(
                        		this)).setNegativeButton(
                        R.string.dialog_btn_cancel,
                        new CancelSongDialogListener(this)).create();
                break;
            // Sort dialog: pre-checks the saved sort_by index, or 0 if none was saved, and passes
            // the same preferences to SortOrderListener.
            case 54:
                SharedPreferences prefs = getSharedPreferences(
                        "prefs_gml", MODE_PRIVATE);
				
                // loadSongs and SongDao.querySongs read this same value, so R.array.sort_by_array
                // has to follow their order: 1 artist, 2 album, 3 newest first, and any other
                // value song name.
                int sortBy = prefs.getInt(
                        "sort_by", 0);
				
                dialog = new AlertDialog.Builder(this)
                        .setSingleChoiceItems(R.array.sort_by_array,
                                sortBy,
                                new SortOrderListener(this,
                                        prefs)).create();
                break;
            default:
                dialog = super.onCreateDialog(id);

					break;

        }

        // For an unknown id this is the superclass result, which is null for Activity.
        return dialog;
    }
	
    /**
     * Reloading on each resume shows database or sort changes made while the screen was hidden.
     */
    @Override
    protected void onResume() {
		
        super.onResume();
		
        loadSongs();
    }

    /**
     * Builds the list for the screen's category in the saved sort order; onResume and the sort
     * dialog call it.
     */
    final void loadSongs() {
        // Same preference file and key as the sort dialog (id 54).
        SharedPreferences pref = getSharedPreferences("prefs_gml", MODE_PRIVATE);
		
        int sortBy = pref.getInt("sort_by", 0);
		
        // With no extras nothing happens, and the list keeps whatever adapter it had.
        Bundle extras = getIntent().getExtras();
		
        if (extras != null) {
            // A missing category code defaults to 40, the all-songs list.
            // The list's previous cursor, closed once the new adapter has replaced it.
            Cursor previous = this.adapter == null ? null : this.adapter.getCursor();
            // CategoryItemClickListener supplies both extras. For example, code 43 with title
            // "Jazz" binds "Jazz" to genre = ? and sets the title part to "Genres -> Jazz".
            this.categoryCode = extras.getInt(
                    "bundle_category_code", 40);
			
            this.rowTitle = extras.getString("bundle_row_title");
			
            Cursor cursor = null;

            // Each block below chooses one of four queries by sortBy, using the same mapping as
            // SongDao.querySongs: 1 artist, 2 album, 3 newest modifytime first, and any other
            // value song name. The codes are distinct, so at most one block runs.
            if(this.categoryCode == 40) {
                cursor = App.database.songTable.querySongs(sortBy);
                this.libraryTitle = "All Songs";
            }

            // Artist filter: rowTitle is bound to the ? placeholder, so names containing quotes
            // need no escaping.
            if(this.categoryCode == 41) {
                if(sortBy == 1) {
                    cursor = App.database.songTable.database.rawQuery("SELECT _id, filepath, songname, artistname, albumname, genre, length FROM songs WHERE artistname = ? "
                                    + " ORDER BY artistname"
                            ,new String[]{this.rowTitle});
                } else if(sortBy == 2) {
                    cursor = App.database.songTable.database.rawQuery("SELECT _id, filepath, songname, artistname, albumname, genre, length FROM songs WHERE artistname = ? "
                                    + " ORDER BY albumname"
                            ,new String[]{this.rowTitle});
                } else if(sortBy == 3) {
                    cursor = App.database.songTable.database.rawQuery("SELECT _id, filepath, songname, artistname, albumname, genre, length FROM songs WHERE artistname = ? "
                                    + " ORDER BY modifytime DESC"
                            , new String[]{this.rowTitle});
                } else {
                    cursor = App.database.songTable.database.rawQuery("SELECT _id, filepath, songname, artistname, albumname, genre, length FROM songs WHERE artistname = ? "
                                    + " ORDER BY songname"
                            ,new String[]{this.rowTitle});
                }

                this.libraryTitle = "Artists -> "
                        + this.rowTitle;
            }

            // Album filter; its four queries differ only in ORDER BY.
            if(this.categoryCode == 42) {
                if(sortBy == 1) {
                    cursor = App.database.songTable.database.rawQuery("SELECT _id, filepath, songname, artistname, albumname, genre, length FROM songs WHERE albumname = ? " +  " ORDER BY artistname"
                            ,new String[]{this.rowTitle});
                } else if(sortBy == 2) {
                    cursor = App.database.songTable.database.rawQuery("SELECT _id, filepath, songname, artistname, albumname, genre, length FROM songs WHERE albumname = ? " +  " ORDER BY albumname"
                            ,new String[]{this.rowTitle});
                } else if(sortBy == 3) {
                    cursor = App.database.songTable.database.rawQuery("SELECT _id, filepath, songname, artistname, albumname, genre, length FROM songs WHERE albumname = ? " +  " ORDER BY modifytime DESC"
                            ,new String[]{this.rowTitle});
                } else {
                    cursor = App.database.songTable.database.rawQuery("SELECT _id, filepath, songname, artistname, albumname, genre, length FROM songs WHERE albumname = ? " +  " ORDER BY songname"
                            ,new String[]{this.rowTitle});
                }
                this.libraryTitle = "Albums -> "
                        + this.rowTitle;
            }

            // Genre filter; it matches the stored genre text exactly.
            if(this.categoryCode == 43) {
                if(sortBy == 1) {
                    cursor = App.database.songTable.database.rawQuery("SELECT _id, filepath, songname, artistname, albumname, genre, length FROM songs WHERE genre = ? " +  " ORDER BY artistname"
                            , new String[]{this.rowTitle});
                } else if(sortBy == 2) {
                    cursor = App.database.songTable.database.rawQuery("SELECT _id, filepath, songname, artistname, albumname, genre, length FROM songs WHERE genre = ? " +  " ORDER BY albumname"
                            ,new String[]{this.rowTitle});
                } else if(sortBy == 3) {
                    cursor = App.database.songTable.database.rawQuery("SELECT _id, filepath, songname, artistname, albumname, genre, length FROM songs WHERE genre = ? " + " ORDER BY modifytime DESC"
                            ,new String[]{this.rowTitle});
                } else {
                    cursor = App.database.songTable.database.rawQuery("SELECT _id, filepath, songname, artistname, albumname, genre, length FROM songs WHERE genre = ? " +  " ORDER BY songname"
                            ,new String[]{this.rowTitle});
                }
                this.libraryTitle = "Genres -> "
                        + this.rowTitle;
            }

            // Folder filter; rowTitle has to equal the folder value stored by SongDao.insertSong.
            if(this.categoryCode == 44) {
                if(sortBy == 1) {
                    cursor = App.database.songTable.database.rawQuery("SELECT _id, filepath, songname, artistname, albumname, genre, length FROM songs WHERE folder = ? " + " ORDER BY artistname"
                            ,new String[]{this.rowTitle});
                } else if(sortBy == 2) {
                    cursor = App.database.songTable.database.rawQuery("SELECT _id, filepath, songname, artistname, albumname, genre, length FROM songs WHERE folder = ? " + " ORDER BY albumname"
                            ,new String[]{this.rowTitle});
                } else if(sortBy == 3) {
                    cursor = App.database.songTable.database.rawQuery("SELECT _id, filepath, songname, artistname, albumname, genre, length FROM songs WHERE folder = ? " +  " ORDER BY modifytime DESC"
                            ,new String[]{this.rowTitle});
                } else {
                    cursor = App.database.songTable.database.rawQuery("SELECT _id, filepath, songname, artistname, albumname, genre, length FROM songs WHERE folder = ? " + " ORDER BY songname"
                            ,new String[]{this.rowTitle});
                }

                this.libraryTitle = "Folders -> "
                        + this.rowTitle;
            }

            // Playlist filter: an inner join on filepath, so a path listed twice in the playlist
            // shows twice, and a playlist row with no matching song is left out. Both tables have
            // _id and filepath, which is why the columns carry the s. prefix.
            if(this.categoryCode == 45) {
                if(sortBy == 1) {
                    cursor = App.database.songTable.database.rawQuery("SELECT s._id, s.filepath, s.songname, s.artistname, s.albumname, s.genre, s.length " + " FROM songs s, songs_playlists sp WHERE s.filepath = sp.filepath AND sp.playlistname = ? " + " ORDER BY s.artistname"
                            ,new String[]{this.rowTitle});
                } else if(sortBy == 2) {
                    cursor = App.database.songTable.database.rawQuery("SELECT s._id, s.filepath, s.songname, s.artistname, s.albumname, s.genre, s.length " + " FROM songs s, songs_playlists sp WHERE s.filepath = sp.filepath AND sp.playlistname = ? " +  " ORDER BY s.albumname"
                            ,new String[]{this.rowTitle});
                } else if(sortBy == 3) {
                    cursor = App.database.songTable.database.rawQuery("SELECT s._id, s.filepath, s.songname, s.artistname, s.albumname, s.genre, s.length " + " FROM songs s, songs_playlists sp WHERE s.filepath = sp.filepath AND sp.playlistname = ? " +  " ORDER BY s.modifytime DESC"
                            ,new String[]{this.rowTitle});
                } else {
                    cursor = App.database.songTable.database.rawQuery("SELECT s._id, s.filepath, s.songname, s.artistname, s.albumname, s.genre, s.length " + " FROM songs s, songs_playlists sp WHERE s.filepath = sp.filepath AND sp.playlistname = ? " +  " ORDER BY s.songname"
                            ,new String[]{this.rowTitle});
                }

                this.libraryTitle = "Playlists -> "
                        + this.rowTitle;
            }

            // Every query selects _id, which SimpleCursorAdapter needs, and the adapter maps
            // songname, artistname, albumname and length to the row's four text views. A category
            // code outside 40 to 45 leaves cursor null, which the adapter shows as an empty list.
            this.adapter = new SimpleCursorAdapter(this, R.layout.song_row, cursor, new String[]{"songname", "artistname", "albumname", "length"}, new int[]{R.id.tv_song_name, R.id.tv_artist_name, R.id.tv_album_name, R.id.tv_length});
            this.listView.setAdapter(this.adapter);
            // The old cursor is closed only after setAdapter has moved the list to the new one, so
            // the list never reads a closed cursor.
            if (previous != null) previous.close();
            // For example, category 42 with title "Blue" gives "<app_name> - Library: Albums ->
            // Blue".
            this.setTitle(getString(R.string.app_name) + " - Library: " + this.libraryTitle);
        }

    }

}
