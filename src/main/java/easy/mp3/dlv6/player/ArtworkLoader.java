/*
 * For one song, with songParts holding title then artist, loads the cached .lrc and .png files or
 * starts a LyricsTask and an AlbumArtTask to fetch whichever is missing. Any earlier task of the
 * same kind is cancelled first, and the new one is kept on the activity through a weak reference.
 */
package easy.mp3.dlv6.player;

import android.graphics.drawable.Drawable;

import java.io.File;
import java.lang.ref.WeakReference;

/** Loads cached lyrics and artwork for a song, or starts the tasks that fetch them.*/
final class ArtworkLoader implements Runnable {
	final PlayerActivity activity;

	ArtworkLoader(PlayerActivity activity, String[] songParts) {
		this.activity = activity;
		this.songParts = songParts;
	}

	private final String[] songParts;
	
	/** Checks if Artwork and Lyrics exist.
	 * If not, then fetch them.
	 * Note: Lyrics are assumed to exist if the file exists.
	 * */
	@Override
	public final void run() {
		// Already exists? Yay, skip!
		StringBuilder path = new StringBuilder(activity.lyricDir);
		// Spaces become underscores, and the name must equal LyricsTask's lyricsPath; e.g. {"My
		// Song","Band"} gives My_Song#Band#.lrc.
		path.append(songParts[0].replaceAll(" ", "_")).append("#").append(songParts[1].replaceAll(" ", "_")).append("#").append(".lrc");
		if(!(new File(path.toString())).exists()){
			// A blank title starts no download.
			if(!songParts[0].trim().equals("")){
				// The referenced task may already have been collected, so get() can return null.
				if(activity.lyricReference != null){
					LyricsTask task = activity.lyricReference.get();
					if(task != null)
						task.cancel(true);
					activity.lyricReference.clear();
					activity.lyricReference = null;
				}
				LyricsTask lyricsTask = new LyricsTask(activity, songParts[0].replaceAll(" ", "_"), songParts[1].replaceAll(" ", "_"));
				activity.lyricReference = new WeakReference<LyricsTask>(lyricsTask);
				lyricsTask.execute();
			}
		}
		else {
			activity.loadLyric(path.toString());
		}
		path = new StringBuilder(activity.albumDir);
		path.append(songParts[0].replaceAll(" ", "_")).append("#").append(songParts[1].replaceAll(" ", "_")).append("#").append(".png");
		Drawable drawable = null;
		try {
			drawable = Drawable.createFromPath(path.toString());
		} catch (Error e) {
			
		}
		// Null means the file is missing or undecodable, or an Error was thrown while loading it.
		if(drawable == null) {
			if(!songParts[0].trim().equals("")) {
				if(activity.albumReference != null){
					AlbumArtTask task = activity.albumReference.get();
					if(task != null)
						task.cancel(true);
					activity.albumReference.clear();
					activity.albumReference = null;
				}
				AlbumArtTask albumTask = new AlbumArtTask(activity, songParts[0].replaceAll(" ", "_"), songParts[1].replaceAll(" ", "_"));
				activity.albumReference = new WeakReference<AlbumArtTask>(albumTask);
				albumTask.execute();
			}
		} else
			activity.albumImage.setImageDrawable(drawable);
	}
}
