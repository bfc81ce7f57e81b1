/*
 * Performs the option chosen in the download dialog for the row whose values DownloadActivity
 * holds, once DialogOptionListener's delay has passed. which is the item index: index 0 is Pause,
 * Resume, Clear or Redownload, depending on status, and index 1 is Remove, which cancels the
 * download and deletes its file.
 */
package easy.mp3.dlv6.download;

import android.content.Intent;

import easy.mp3.main.App;
import easy.mp3.music.search.PreviewActivity;

import java.io.File;

final class DelayedActionRunnable implements Runnable {

    final DialogOptionListener listener;
    private final int which;

    DelayedActionRunnable(DialogOptionListener listener, int which) {
	this.listener = listener;
	this.which = which;
    }

    public final void run() {
	if (which == 0) {
	    // Statuses 20 and 24 show Pause first, so they go to pauseDownload. Status 21 resumes from
	    // the stored progress. Status 22 shows Clear, which cancelDownload carries out by deleting
	    // the row.
	    if (listener.activity.status != 20 && listener.activity.status != 24) {
		if (listener.activity.status == 21) {
		    App.downloadService.startDownload(listener.activity.downloadId, listener.activity.songName, listener.activity.artistName, listener.activity.albumName, listener.activity.filePath, listener.activity.downloadLink, listener.activity.progress);
		} else if (listener.activity.status == 22) {
		    App.downloadService.cancelDownload(listener.activity.downloadId);
		} else if (listener.activity.status == 23) {
		    // The link ends with "engine::url" after its last ";;"
		    String source = listener.activity.downloadLink.substring(listener.activity.downloadLink.lastIndexOf(";;") + 2);
		    if (source.length() > 5) {
			String[] parts = source.split("::");
			if (parts.length > 1) {
			    Intent intent = new Intent();
			    intent.setClass(listener.activity.getApplicationContext(), PreviewActivity.class);
			    intent.putExtra("bundle_song_name", listener.activity.songName);
			    intent.putExtra("bundle_artist_name", listener.activity.artistName);
			    intent.putExtra("bundle_album_name", listener.activity.albumName);
			    intent.putExtra("bundle_link_loaded", false);
			    intent.putExtra("bundle_download_link", parts[1]);
			    intent.putExtra("bundle_search_engine", Integer.valueOf(parts[0]));
			    intent.putExtra("bundle_is_redownload", true);
			    listener.activity.startActivityForResult(intent, 10);
			    return;
			}
		    }
		    // A source of five characters or fewer, or one without "::", restarts from the stored
		    // link, and the six-argument overload resets progress to 0.
		    App.downloadService.startDownload(listener.activity.downloadId, listener.activity.songName, listener.activity.artistName, listener.activity.albumName, listener.activity.filePath, listener.activity.downloadLink);
		}
	    } else {
		App.downloadService.pauseDownload(listener.activity.downloadId);
	    }
	}
	// Index 1 is Remove. Status 22 offers only one item, so it never reaches here.
	if (which == 1) {
	    App.downloadService.cancelDownload(listener.activity.downloadId);
	    File file = new File(listener.activity.filePath);
	    if (file.exists()) {
		file.delete();
	    }
	}
    }
}
