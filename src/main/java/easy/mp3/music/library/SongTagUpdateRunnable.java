/*
 * Holds the values entered in the rename dialog until the handler runs it, then hands them to the
 * activity's metadata reader.
 */
package easy.mp3.music.library;

/**
 * Writes the new tags to the song's file, renamed or not, on the handler's thread.
 */
final class SongTagUpdateRunnable implements Runnable {

	final RenameSongListener parent;
	private final String path;
	private final String songTitle;
	private final String artistName;
	private final String albumName;
	private final String[] genres;

	SongTagUpdateRunnable(final RenameSongListener renameListener,
			final String filePath, final String songTitle,
			final String artistName, final String albumName, final String[] genres) {
		this.parent = renameListener;
		this.path = filePath;
		this.songTitle = songTitle;
		this.artistName = artistName;
		this.albumName = albumName;
		this.genres = genres;
	}

	public final void run() {
		// The genre index is read from the activity when this runs, not when it was posted, so the
		// selection at run time is what gets written.
		parent.activity.metadataReader.writeTags(path,
				songTitle, artistName, albumName, genres[parent.activity.genrePosition]);

	}

}
