/*
 * Shows a song's details and its download link, and lets the user preview, download or share it.
 * onCreate reads the song fields and link state from the intent. A link that was already loaded is
 * displayed through buildPreviewUrl; otherwise a LinkLoadTask is started and held by a weak
 * reference. The download path runs through dialog 49, where the names are edited before
 * SaveDialogClickListener acts, and startDownload hands the chosen values to DownloadService.
 * Leaving with the back key calls returnResult, which reports the link back to the activity that
 * started this one for a result.
 */
package easy.mp3.music.search;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import easy.mp3.main.R;
import easy.mp3.main.Util;
import easy.mp3.dlv6.download.DownloadService;

import java.lang.ref.WeakReference;

public class PreviewActivity extends Activity {
	String songName;
	String artistName;
	String albumName;
	String downloadLink;
	TextView linkView;
	int searchEngine;
	boolean redownload;
	WeakReference linkTask;
	WeakReference<PreviewTask> previewTask;

	public PreviewActivity() {
		redownload = false;
		downloadLink = null;
	}

	final void returnResult() {
		// A null or empty link reports RESULT_CANCELED, so the caller leaves its row marked not
		// loaded; any other value comes back as RESULT_OK together with the link.
		if (downloadLink != null && !downloadLink.equals("")) {
			Intent data = new Intent();
			data.putExtra("bundle_download_link", downloadLink);
			setResult(RESULT_OK, data);
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}

	/**
	 * Only packs the five values into extras for DownloadService; the file path is passed as
	 * given, and startService returns without waiting for the download.
	 */
	final void startDownload(String originalSongName, String originalArtistName, String originalAlbumName, String link, String selectedFilePath) {
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), DownloadService.class);
		intent.putExtra("bundle_song_name", originalSongName);
		intent.putExtra("bundle_artist_name", originalArtistName);
		intent.putExtra("bundle_album_name", originalAlbumName);
		intent.putExtra("bundle_download_link", link);
		intent.putExtra("bundle_file_path", selectedFilePath);
		startService(intent);
	}

	// Builds the displayed link from the last path segment of the first ";;"-separated link
	final String buildPreviewUrl() {
		String previewUrl = "http://...";
		try {
			String firstLink = downloadLink.split(";;")[0];
			int slashPos = firstLink.lastIndexOf("/");
			// A slash at index 0, or no slash at all, keeps the default text; a null link throws
			// inside the try and also returns the default.
			if (slashPos > 0)
				previewUrl = "http://..." + firstLink.substring(slashPos);
		} catch (Exception ex) {
		}
		return previewUrl;
	}

	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.preview);
		setTitle(getString(R.string.app_name) + " - Preview");
		Button previewBtn = (Button) findViewById(R.id.btn_preview);
		previewBtn.setOnClickListener(new PreviewClickListener(this));
		findViewById(R.id.btn_download).setOnClickListener(new DownloadButtonListener(this));
		findViewById(R.id.btn_share).setOnClickListener(new ShareClickListener(this));
		TextView songNameText = (TextView) findViewById(R.id.song_name);
		TextView artistNameText = (TextView) findViewById(R.id.artist_name);
		TextView albumNameText = (TextView) findViewById(R.id.album_name);
		TextView tipsText = (TextView) findViewById(R.id.tv_tip);
		linkView = (TextView) findViewById(R.id.download_link);
		Intent intent = getIntent();
		if (intent != null) {
			Bundle extras = intent.getExtras();
			if (extras != null) {
				songName = extras.getString("bundle_song_name");
				artistName = extras.getString("bundle_artist_name");
				albumName = extras.getString("bundle_album_name");
				boolean linkLoaded = extras.getBoolean("bundle_link_loaded");
				downloadLink = extras.getString("bundle_download_link");
				searchEngine = extras.getInt("bundle_search_engine");
				redownload = extras.getBoolean("bundle_is_redownload", false);
				songNameText.setText(songName);
				artistNameText.setText(artistName);
				albumNameText.setText(albumName);
				// Engines 4, 5 and 6 show the first tip. Engine 7 shows the second tip and
				// disables preview. Other engines leave the tip text as the layout sets it.
				if (searchEngine == 4 || searchEngine == 5 || searchEngine == 6)
					tipsText.setText(getString(R.string.download_tip1));
				if (searchEngine == 7) {
					tipsText.setText(getString(R.string.download_tip2));
					previewBtn.setEnabled(false);
				}
				// A link loaded on an earlier visit is shown at once. Otherwise LinkLoadTask
				// fetches it.
				if (linkLoaded) {
					linkView.setText(buildPreviewUrl());
				} else {
					LinkLoadTask loadTask = new LinkLoadTask(this);
					linkTask = new WeakReference(loadTask);
					loadTask.execute();
				}
			}
		}
	}

	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case 49:
			View dialogLayout = LayoutInflater.from(this).inflate(R.layout.edit_tag, null);
			EditText songNameEdit = (EditText) dialogLayout.findViewById(R.id.et_song_name);
			EditText artistNameEdit = (EditText) dialogLayout.findViewById(R.id.et_artist_name);
			EditText albumNameEdit = (EditText) dialogLayout.findViewById(R.id.et_album_name);
			TextView genreText = (TextView) dialogLayout.findViewById(R.id.tv_genre);
			Spinner genreSpinner = (Spinner) dialogLayout.findViewById(R.id.sp_genre);
			genreText.setVisibility(View.GONE);
			genreSpinner.setVisibility(View.GONE);
			// The sanitized names replace the fields themselves, so every later read of songName,
			// artistName or albumName sees the cleaned values. Because the activity builds a
			// managed dialog only when it is first shown, this runs once per activity instance.
			songName = Util.sanitizeFileName(songName);
			artistName = Util.sanitizeFileName(artistName);
			albumName = Util.sanitizeFileName(albumName);
			songNameEdit.setText(songName);
			artistNameEdit.setText(artistName);
			albumNameEdit.setText(albumName);
			dialog = (new AlertDialog.Builder(this)).setTitle(R.string.dialog_edit_tag_title).setView(dialogLayout)
					.setPositiveButton("Download", new SaveDialogClickListener(this, songNameEdit, artistNameEdit, albumNameEdit))
					.setNegativeButton(getString(R.string.dialog_btn_cancel), new DismissClickListener(this)).create();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	protected void onDestroy() {
		super.onDestroy();
		// Preview playback is stopped only if the PreviewTask can still be reached through its
		// weak reference.
		if (previewTask != null && previewTask.get() != null)
			previewTask.get().stopPreview();
		System.gc();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Back returns the result and finishes the activity instead of using the default handling;
		// every other key reports itself as unhandled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			returnResult();
			handled = true;
		}
		return handled;
	}
}
