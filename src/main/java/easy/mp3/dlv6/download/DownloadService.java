/*
 * Runs at most three downloads at a time and keeps the rest in a FIFO queue of row ids, each
 * marked queued (24) in the database. activeTasks maps row ids to running DownloadTask objects.
 * Pausing or cancelling sets a task's cancelled field, removes the task and starts the next queued
 * id. Each change is written through App.database.downloadTable and followed by a requery of the
 * shared App.downloadCursor that DownloadActivity shows.
 */
package easy.mp3.dlv6.download;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.widget.Toast;

import easy.mp3.main.App;
import easy.mp3.main.MetadataReader;
import easy.mp3.main.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class DownloadService extends Service {

	public static void clearCompleted() {
		App.database.downloadTable.deleteCompleted();
		App.downloadCursor.requery();
	}

	final void startNextQueued() {
		// Takes the oldest queued id and rebuilds its arguments, saved progress included, from the
		// stored row. The id leaves the queue only after its task is started.
		if (activeTasks.size() < 3 && queue.size() > 0) {
			int downloadId = ((Integer) queue.get(0)).intValue();
			String info[] = App.database.downloadTable.getDownloadInfo(downloadId);
			(new DownloadTask(this, downloadId, info[0], info[1], info[2], info[3],
					info[4], Integer.valueOf(info[5]))).execute();
			queue.remove(0);
		}
	}

	private void enqueueDownload(int downloadId) {
		// Appending keeps startNextQueued in arrival order. The row is marked 24 so the list shows
		// Queued.
		queue.add(Integer.valueOf(downloadId));
		Toast.makeText(this, R.string.toast_download_limit, Toast.LENGTH_LONG).show();
		App.database.downloadTable.setStatus(downloadId, 24);
		App.downloadCursor.requery();
	}

	public final void pauseDownload(int downloadId) {
		DownloadTask task = (DownloadTask) activeTasks.get(downloadId);
		if (task != null) {
			task.cancelled = true;
			App.database.downloadTable.setStatus(downloadId, 21);
			App.downloadCursor.requery();
			// Integer.valueOf makes this remove by key. The same boxing in queue.remove removes
			// the id itself, not the element at that index.
			activeTasks.remove(Integer.valueOf(downloadId));
			startNextQueued();
		} else if (queue.contains(downloadId)) {
			queue.remove(Integer.valueOf(downloadId));
			App.database.downloadTable.setStatus(downloadId, 21);
			App.downloadCursor.requery();
		}
	}

	public final void startDownload(int downloadId, String songName, String artistName, String albumName, String filePath, String downloadLink) {
		// Progress is reset in the database before the limit check, so a queued restart also
		// starts from 0.
		App.database.downloadTable.setProgress(downloadId, 0);
		if (activeTasks.size() >= 3) {
			enqueueDownload(downloadId);
		} else {
			App.downloadCursor.requery();
			(new DownloadTask(this, downloadId, songName, artistName, albumName, filePath, downloadLink, 0)).execute();
		}
	}

	/**
	 * Resumes from progress without changing the stored value or requerying before the task
	 * starts.
	 */
	public final void startDownload(int downloadId, String songName, String artistName, String albumName, String filePath, String downloadLink, int progress) {
		if (activeTasks.size() >= 3) {
			enqueueDownload(downloadId);
		} else {
			(new DownloadTask(this, downloadId, songName, artistName, albumName, filePath, downloadLink, progress)).execute();
		}
	}

	public final void cancelDownload(int downloadId) {
		DownloadTask task = (DownloadTask) activeTasks.get(downloadId);
		if (task != null) {
			task.cancelled = true;
			activeTasks.remove(Integer.valueOf(downloadId));
			startNextQueued();
		}
		// Runs whether or not an active task was found, and the row is deleted in every case.
		if (queue.contains(downloadId)) {
			queue.remove(Integer.valueOf(downloadId));
		}
		App.database.downloadTable.deleteDownload(downloadId);
		App.downloadCursor.requery();
	}

	public IBinder onBind(Intent intent) {
		return null;
	}

	public void onCreate() {
		super.onCreate();
		metadataReader = new MetadataReader(this);
		File directory = new File(App.downloadLocation);
		if (!directory.exists()) {
			directory.mkdirs();
		}
		if (App.downloadCursor == null || App.downloadCursor.isClosed()) {
			App.downloadCursor = App.database.downloadTable.queryAll();
		}
		// A new service has an empty activeTasks, so completed rows are dropped and every
		// downloading or queued row is marked paused to match.
		App.database.downloadTable.deleteCompleted();
		App.database.downloadTable.pauseAll();
		App.downloadCursor.requery();
	}

	public void onDestroy() {
		super.onDestroy();
		Iterator iterator = activeTasks.values().iterator();
		while (iterator.hasNext()) {
			((DownloadTask) iterator.next()).cancelled = true;
		}
		if (App.downloadCursor != null) {
			App.downloadCursor.close();
		}
	}

	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		if (App.downloadService == null) {
			App.downloadService = this;
		}
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				String songName = bundle.getString("bundle_song_name");
				String artistName = bundle.getString("bundle_artist_name");
				String albumName = bundle.getString("bundle_album_name");
				String filePath = bundle.getString("bundle_file_path");
				String downloadLink = bundle.getString("bundle_download_link");
				// At the limit, a row is inserted first so the queue has an id to hold. Otherwise
				// the task is given -1 as its id.
				if (activeTasks.size() >= 3) {
					enqueueDownload(App.database.downloadTable.insertDownload(songName, artistName, albumName, filePath, downloadLink));
				} else {
					(new DownloadTask(this, -1, songName, artistName, albumName, filePath, downloadLink, 0)).execute();
				}
				Intent downloadIntent = new Intent(this, DownloadActivity.class);
				// Required to start an activity from a service context.
				downloadIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(downloadIntent);
			}
		}
	}


	public DownloadService() {
		activeTasks = new HashMap();
		maxDownloads = 3;
		queue = new ArrayList();
		handler = new Handler();
	}

	final HashMap activeTasks;
	final int maxDownloads;
	final ArrayList queue;
	MetadataReader metadataReader;
	final Handler handler;
}
