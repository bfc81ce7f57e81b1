/*
 * Shows the download list from the shared App.downloadCursor and lets the user act on a row or
 * change the download folder. A row tap fills the fields at the end of the class, and dialog 30
 * then offers actions based on their status. Choices run through DialogOptionListener and
 * DelayedActionRunnable against App.downloadService, and a Redownload returns here from
 * PreviewActivity with a fresh link.
 */
package easy.mp3.dlv6.download;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import easy.mp3.main.App;
import easy.mp3.main.R;
import easy.mp3.main.Util;

public class DownloadActivity extends Activity {

	/**
	 * Request 10 is the PreviewActivity started for a Redownload. A returned link restarts the
	 * download, is saved to the row, and the list is refreshed.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent
			data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 10:
				if (resultCode == Activity.RESULT_OK && data != null) {
					downloadLink = data.getStringExtra("bundle_download_link");
					// The six-argument overload resets stored progress to 0 before starting or
					// queuing.
					App.downloadService.startDownload(downloadId, songName,
							artistName, albumName, filePath, downloadLink);
					App.database.downloadTable.setLink(downloadId, downloadLink);
					App.downloadCursor.requery();
				}
				break;
			default:
				break;
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download);
		setTitle(getString(R.string.app_name) + " - " + "Download Manager");
		listView = (ListView) findViewById(R.id.lv_download);
		listView.setItemsCanFocus(false);
		listView.setOnItemClickListener(new SongItemClickListener(this));
	}

	/**
	 * Dialog 30 is built from the status copied by SongItemClickListener. Callers call
	 * removeDialog before showDialog so the managed dialog is rebuilt for the current status
	 * instead of being reused.
	 */
	protected Dialog onCreateDialog(int id) {
		CharSequence items[] = null;
		Dialog dialog;
		switch (id) {
		case 30:
			// Options depend on the status: 20 downloading, 21 paused, 22 completed, 23 failed, 24 queued
			if (status == 20) {
				items = new CharSequence[]{"Pause", "Remove"};
			} else if (status == 21) {
				items = new CharSequence[]{"Resume", "Remove"};
			} else if (status == 22) {
				items = new CharSequence[]{"Clear"};
			} else if (status == 23) {
				items = new CharSequence[]{"Redownload", "Remove"};
			} else if (status == 24) {
				items = new CharSequence[]{"Pause", "Remove"};
			}
			dialog = (new AlertDialog.Builder(this))
					.setTitle(R.string.dialog_download_option_title)
					.setItems(items, new DialogOptionListener(this))
					.create();
		break;
		case 31:
			// Dialog 31 edits the folder and is prefilled with App.downloadLocation. The builder
			// adds no buttons, so its own Save and Cancel views dismiss it through their
			// listeners.
			View view = LayoutInflater.from(this).inflate(R.layout.download_location, null);
			EditText locationText = (EditText) view.findViewById(R.id.et_download_location);
			locationText.setText(App.downloadLocation);
			view.findViewById(R.id.btn_download_location_save).setOnClickListener(new SaveLocationListener(this, locationText));
			view.findViewById(R.id.btn_download_location_cancel).setOnClickListener(new CancelLocationListener(this));
			dialog = (new AlertDialog.Builder(this))
					.setTitle(R.string.dialog_download_location_title)
					.setView(view)
					.create();
		break;
		default:
			dialog = super.onCreateDialog(id);
		break;
		}
		return dialog;
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.download_option_menu, menu);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
		case R.id.menu_download_location:
			// The folder can only be changed while external storage is mounted; otherwise the item
			// does nothing.
			if (Util.isSdCardMounted(this)) {
				removeDialog(31);
				showDialog(31);
			}
		break;
		case R.id.menu_clear:
			DownloadService.clearCompleted();
		break;
		default:
			handled = false;
		break;
		}
		return handled;
	}

	protected void onResume() {
		super.onResume();
		// DownloadService.onDestroy closes this cursor, so it is reopened here, and a new adapter
		// is built on every resume.
		if (App.downloadCursor == null || App.downloadCursor.isClosed()) {
			App.downloadCursor = App.database.downloadTable.queryAll();
		}
		downloadAdapter = new
		DownloadCursorAdapter(this, App.downloadCursor, new String[] {
				"songname", "artistname", "albumname", "size", "progress"
		}, new int[] {
				R.id.tv_song_name, R.id.tv_artist_name, R.id.tv_album_name,
				R.id.tv_download_percent, R.id.pb_download_progress
		});
		listView.setAdapter(downloadAdapter);
		// App.downloadService is set in the service's onStart. A start with no extras only
		// registers the service there.
		if (App.downloadService == null) {
			startService(new Intent(this, DownloadService.class));
		}
	}

	/**
	 * Row values copied by SongItemClickListener and read by the dialog code and the result
	 * handler. status holds one of the codes 20 to 24.
	 */
	ListView listView;
	DownloadCursorAdapter downloadAdapter;
	int downloadId;
	String songName;
	String artistName;
	String albumName;
	String filePath;
	String downloadLink;
	int status;
	int progress;
}
