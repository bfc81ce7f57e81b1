package easy.mp3.music.library;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.widget.EditText;

import easy.mp3.main.App;

import java.io.File;

/**
 * Renames a song by renaming the file, updating its database row, and then posting a tag rewrite.
 */
final class RenameSongListener implements DialogInterface.OnClickListener {

	final SongActivity activity;
	private final String[] genres;
	private final EditText songTitle, artistName, albumName;

	RenameSongListener(final SongActivity activity, final EditText songTitle,
			final EditText artistName, final EditText albumName,
			final String[] genres) {
		this.activity = activity;
		this.songTitle = songTitle;
		this.artistName = artistName;
		this.albumName = albumName;
		this.genres = genres;
	}

	public final void onClick(final DialogInterface dialog, final int which) {
		dialog.dismiss();
		/* get the alert dialog info, trimmed and lowercased */
		final String newSongTitle = songTitle.getText().toString().trim()
				.toLowerCase();
		final String newArtistName = artistName.getText().toString().trim()
				.toLowerCase();
		final String newAlbumName = albumName.getText().toString().trim()
				.toLowerCase();

		/* build the new path */
		final StringBuffer strBuff = new StringBuffer(activity.filePath
				.substring(0, activity.filePath.lastIndexOf("/") + 1));
		// The new path keeps the old directory and joins title, artist and album with '#', turning
		// spaces into underscores. For example, /music/a.mp3 with "my song", "bob" and "x" becomes
		// /music/my_song#bob#x#.mp3.
		strBuff.append(newSongTitle.replaceAll(" ", "_")).append("#").append(
				newArtistName.replaceAll(" ", "_")).append("#").append(
				newAlbumName.replaceAll(" ", "_")).append("#");
		// Any path that does not end in .mp3, ignoring case, gets .m4a.
		strBuff.append(activity.filePath.toLowerCase().endsWith(".mp3") ? ".mp3"
				: ".m4a");

		/* rename the file; if that fails the row and the tags stay with the old path */
		final File file = new File(activity.filePath);
		final String newPath = file.renameTo(new File(strBuff.toString())) ? strBuff.toString()
				: activity.filePath;

		// The old path is kept because the update finds the row by it.
		final String oldPath = activity.filePath;
		final String genre = genres[activity.genrePosition];
		final ContentValues values = new ContentValues();
		values.put("filepath", newPath);
		values.put("songname", newSongTitle);
		values.put("artistname", newArtistName);
		values.put("albumname", newAlbumName);
		values.put("genre", genre);
		App.database.songTable.database.update("songs", values, "filepath =? ",
				new String[]{oldPath});
		// The song's playlist rows follow it to the new path.
		final ContentValues playlistValues = new ContentValues();
		playlistValues.put("filepath", newPath);
		App.database.playlistTable.database.update("songs_playlists", playlistValues, "filepath =? ",
				new String[]{oldPath});

		/* requery to update the UI */
		activity.adapter.getCursor().requery();

		/* update the file's tags */
		activity.handler.post(new SongTagUpdateRunnable(this, newPath,
				newSongTitle, newArtistName, newAlbumName, genres));

	}

}
