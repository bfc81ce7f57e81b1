/*
 * Runs a keyword song search on a selectable engine and lists the results, taking back links from
 * PreviewActivity under request code 10. searchSongs resets paging and the result list before
 * starting a SearchTask held by a weak reference. A list footer wires NextPageClickListener for
 * further pages. Dialog 12 picks the engine, and dialog 15 takes a user name and license. The
 * membership type and download count are read once from prefs_gml in onCreate.
 */
package easy.mp3.music.search;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import easy.mp3.main.App;
import easy.mp3.main.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class SearchActivity extends Activity {
	/**
	 * The SimpleAdapter uses this list as its data; each entry is a HashMap keyed by the key_*
	 * names mapped in onCreate.
	 */
	final ArrayList results;
	int selectedPos;
	SimpleAdapter adapter;
	ListView listView;
	View footerView;
	String keyword;
	int engineIndex;
	int page;
	final int maxResults;
	String searchUrl;
	String songUrl;
	String songUrlTemplate;
	String hashSuffix;
	String chartUrl;
	WeakReference<LicenseVerifyTask> songLoadTask;
	WeakReference<SearchTask> searchTask;
	Button searchButton;
	Button engineButton;
	int premiumMemberType;
	int pageIndex;
	int downloadCount;

	public SearchActivity() {
		results = new ArrayList();
		pageIndex = 0;
		// Fixed at 400 here; being final, the field is set only in the constructor.
		maxResults = 400;
	}

	final void searchSongs() {
		// A null or empty keyword leaves the current results and any running search untouched.
		if (keyword == null || keyword.equals(""))
			return;
		// page goes back to 1 for every new keyword, whatever page the last search had reached.
		page = 1;
		if (searchTask != null) {
			searchTask.clear();
			searchTask = null;
		}
		// Old results are cleared and the adapter is notified before the task starts, so the list
		// is empty when the new search begins.
		if (results.size() != 0) {
			results.clear();
			adapter.notifyDataSetChanged();
		}
		SearchTask task = new SearchTask(this);
		searchTask = new WeakReference(task);
		task.execute();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 10:
			// Result from PreviewActivity: remember the loaded link for the selected row
			if (resultCode == RESULT_OK && data != null) {
				String downloadLink = data.getStringExtra("bundle_download_link");
				// selectedPos must still point inside results; after a new search has emptied or
				// shrunk the list, an old index fails this check and the link is dropped.
				if (selectedPos >= 0 && selectedPos < results.size()) {
					HashMap map = (HashMap) results.get(selectedPos);
					map.put("key_download_link", downloadLink);
					map.put("key_link_loaded", true);
					if (adapter != null)
						adapter.notifyDataSetChanged();
				}
			}
			break;
		}
	}

	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.search);
		setTitle(getString(R.string.app_name) + " - Search");
		listView = (ListView) findViewById(R.id.lv_search);
		listView.setItemsCanFocus(true);
		footerView = LayoutInflater.from(this).inflate(R.layout.search_footer, null);
		footerView.setOnClickListener(new NextPageClickListener(this));
		// The footer is added before setAdapter, which older ListView versions require for a
		// footer to show.
		listView.addFooterView(footerView);
		adapter = new SimpleAdapter(this, results, R.layout.search_row, new String[] { "key_song_name", "key_artist_name", "key_album_name",
				"key_song_size" }, new int[] { R.id.song_name, R.id.artist_name, R.id.album_name, R.id.song_size });
		listView.setAdapter(adapter);
		listView.setFastScrollEnabled(true);
		listView.setOnItemClickListener(new SearchItemClickListener(this));
		InputMethodManager imm;
		engineButton = (Button) findViewById(R.id.btn_engine);
		engineButton.setOnClickListener(new ShowDialogClickListener(this));
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		EditText editText = (EditText) findViewById(R.id.et_name);
		editText.setOnKeyListener(new SearchKeyListener(this, editText, imm));
		searchButton = (Button) findViewById(R.id.btn_search);
		searchButton.setOnClickListener(new SearchButtonListener(this, editText, imm));
		// Engine 0 is the starting choice, and the button label is set to match it.
		engineIndex = 0;
		engineButton.setText(" A ");
		searchUrl = App.nativeLib.getGkSearchUrl(this);
		songUrl = App.nativeLib.getGkSongUrl(this);
		hashSuffix = App.nativeLib.getGkHashSuffix(this);
		// Mode 0 is MODE_PRIVATE; missing keys default to 0 for both the membership type and the
		// download count.
		SharedPreferences settings = getSharedPreferences("prefs_gml", 0);
		premiumMemberType = settings.getInt("premium_member_type", 0);
		downloadCount = settings.getInt("download_number", 0);
		Toast.makeText(this, "Tip: You can select different search engine at the top left corner!", Toast.LENGTH_SHORT).show();
	}

	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case 12:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.dialog_search_engine_title);
			// engineIndex is read only when the dialog is first built; after that the managed
			// dialog is reused rather than rebuilt.
			builder.setSingleChoiceItems(R.array.search_engine_array, engineIndex, new EngineDialogClickListener(this));
			dialog = builder.create();
			break;
		case 15:
			View dialogView = LayoutInflater.from(this).inflate(R.layout.verify_license, null);
			EditText usernameEdit = (EditText) dialogView.findViewById(R.id.et_username);
			EditText licenseEdit = (EditText) dialogView.findViewById(R.id.et_license);
			Button verifyButton = (Button) dialogView.findViewById(R.id.btn_verify);
			Button buyButton = (Button) dialogView.findViewById(R.id.btn_buy);
			Button cancelButton = (Button) dialogView.findViewById(R.id.btn_cancel);
			// Verify, buy and cancel each get their own listener; cancel closes this dialog
			// through dismissDialog(15).
			verifyButton.setOnClickListener(new LicenseSubmitListener(this, usernameEdit, licenseEdit));
			buyButton.setOnClickListener(new DonateClickListener(this));
			cancelButton.setOnClickListener(new DismissLicenseClickListener(this));
			dialog = (new AlertDialog.Builder(this)).setTitle(R.string.dialog_verify_license_title).setView(dialogView).create();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	protected void onDestroy() {
		super.onDestroy();
		if (searchTask != null) {
			searchTask.clear();
			searchTask = null;
		}
		System.gc();
	}
}
