/*
 * Imports the .mp3 and .m4a files lying directly inside one folder into the song table, working in
 * the background behind a non-cancellable horizontal progress dialog. onPreExecute builds the
 * dialog before doInBackground sets its maximum. Each file then publishes its path and 1-based
 * index, which onProgressUpdate displays. Files that are already recorded, or smaller than 100 KB,
 * are skipped. Afterwards the dialog is dismissed, a toast is shown and, if requested, the player
 * screen opens.
 */
package easy.mp3.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import easy.mp3.dlv6.player.PlayerActivity;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;

public final class ImportTask extends AsyncTask {
	Activity activity;
	String folderPath;
	ProgressDialog progressDialog;
	MetadataReader metadataReader;
	boolean openPlayer;

	public ImportTask(Activity activity, String folderPath, boolean openPlayer) {
		this.activity = activity;
		this.folderPath = folderPath;
		this.openPlayer = openPlayer;
		metadataReader = new MetadataReader(activity);
	}

	/**
	 * Not recursive: only direct children are tested, and a path that cannot be listed gives an
	 * empty list.
	 */
	private static ArrayList listMatching(File searchPath, FilenameFilter filter) {
		ArrayList list = new ArrayList();
		File children[] = searchPath.listFiles();
		if (children != null)
			for (File file : children) {
				if (filter.accept(searchPath, file.getName()))
					list.add(file);
			}

		return list;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		ArrayList list = listMatching(new File(folderPath), new MediaFileFilter(this));
		int len = list.size();
		progressDialog.setMax(len);
		for (int i = 0; i < len; i++) {
			File file = (File) list.get(i);
			// Paths are lower-cased before lookup and storage, so the same file matches whatever
			// the case of its name.
			String path = file.getAbsolutePath().toLowerCase();

			publishProgress(new String[] { path, String.valueOf(i + 1) });

			// Progress is published before this check, so skipped small files still advance the
			// bar; the limit is 100 * 1024 = 102400 bytes.
			if (file.length() < 100L * 1024L)
				continue;

			if (!App.database.songTable.hasSong(path)) {
				// readSongInfo returns null only for a file that no longer exists, so a file
				// deleted mid-import is skipped.
				String songInfo[] = metadataReader.readSongInfo(file);
				if (songInfo != null)
					App.database.songTable.insertSong(path, songInfo[0], songInfo[1], songInfo[2], songInfo[3], songInfo[4], songInfo[5], file.lastModified());
			}
		}
		return null;
	}

	@Override
	protected final void onPostExecute(Object obj) {
		try {
			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();

			Toast.makeText(activity, "Import complete!", Toast.LENGTH_SHORT).show();

			if (openPlayer) {
				Intent intent = new Intent();
				intent.setClass(activity, PlayerActivity.class);
				activity.startActivity(intent);
			}
		} catch (Exception ignored) {
		}

	}

	@Override
	protected final void onPreExecute() {
		progressDialog = new ProgressDialog(activity);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setTitle("Import");
		progressDialog.setMessage("Please wait while importing songs from " + folderPath);
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	@Override
	protected final void onProgressUpdate(Object... params) {
		final String values[] = (String[]) params;
		progressDialog.setMessage("Importing song:\n\n" + values[0]);
		// values[1] is the 1-based count, so the last file fills the bar, e.g. 5 of 5.
		progressDialog.setProgress(Integer.parseInt(values[1]));
	}
}
