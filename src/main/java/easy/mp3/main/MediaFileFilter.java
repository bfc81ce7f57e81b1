/*
 * Accepts file names ending in .mp3 or .m4a, ignoring case; neither the directory argument nor the
 * stored task is consulted.
 */
package easy.mp3.main;

import java.io.File;
import java.io.FilenameFilter;

final class MediaFileFilter implements FilenameFilter {
	final ImportTask task;
	
	MediaFileFilter(ImportTask task) {
		this.task = task;
	}

	public final boolean accept(File dir, String fileName) {
		fileName = fileName.toLowerCase();
		return fileName.endsWith(".mp3") || fileName.endsWith(".m4a");
	}
}
