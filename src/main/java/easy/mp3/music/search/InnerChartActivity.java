/*
 * Shows one chart's songs in a list and opens PreviewActivity for a tapped row. onCreate reads the
 * chart name and clicked position from the intent, then starts a ChartLoadTask that is held only
 * through a weak reference. onDestroy cancels that task and closes its dialog. Rows are HashMaps
 * in the items list, which the SimpleAdapter also uses as its data. selectedPos is set by
 * InnerChartItemClickListener and tells onActivityResult which row receives the link returned
 * under request code 10.
 */
package easy.mp3.music.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import easy.mp3.main.App;
import easy.mp3.main.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class InnerChartActivity extends Activity {
	/**
	 * Backing list of the adapter; changes made here show on screen only after
	 * notifyDataSetChanged.
	 */
	final ArrayList items = new ArrayList();
	int selectedPos;
	int songCount;
	SimpleAdapter adapter;
	ListView listView;
	int clickPos;
	int[] chartCodes;
	String hashSuffix;
	String chartUrl;
	String songUrl;
	WeakReference chartTask;

	public InnerChartActivity() {
		songCount = 0;
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 10:
			// Result from PreviewActivity: remember the loaded link for the selected row
			if (resultCode == RESULT_OK && data != null) {
				String downloadLink = data.getStringExtra("bundle_download_link");
				// The bounds check keeps a stale or unset selectedPos from indexing outside the
				// list, for example after the rows were reloaded.
				if (selectedPos >= 0 && selectedPos < items.size()) {
					HashMap map = (HashMap) items.get(selectedPos);
					map.put("key_download_link", downloadLink);
					// Marking the row as loaded means the next tap passes the link on, so
					// PreviewActivity shows it instead of fetching it again.
					map.put("key_link_loaded", true);
					if (adapter != null)
						adapter.notifyDataSetChanged();
				}
			}
			break;
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inner_chart);
		listView = (ListView) findViewById(R.id.lv_chart);
		listView.setItemsCanFocus(true);
		adapter = new SimpleAdapter(this, items, R.layout.inner_chart_row, new String[] { "key_song_order", "key_song_name", "key_artist_name" }, new int[] {
				R.id.song_order, R.id.song_name, R.id.artist_name });
		listView.setAdapter(adapter);
		listView.setFastScrollEnabled(true);
		listView.setOnItemClickListener(new InnerChartItemClickListener(this));
		chartUrl = App.nativeLib.getGkChartUrl(this);
		songUrl = App.nativeLib.getGkSongUrl(this);
		hashSuffix = App.nativeLib.getGkHashSuffix(this);
		
		Intent intent = getIntent();
		if (intent != null) {
			setTitle(getString(R.string.app_name) + " - " + intent.getStringExtra("bundle_chart_name"));
			chartCodes = new int[] { 3273, 111, 110, 108, 3275, 125, 3276, 3277, 27,
					28, 51, 50 };
			clickPos = intent.getIntExtra("bundle_click_pos", -1);
			// A missing extra yields -1; in that case no load is started and the list stays empty.
			if (clickPos != -1) {
				if (chartTask != null) {
					chartTask.clear();
					chartTask = null;
				}
				if (items.size() != 0) {
					items.clear();
					adapter.notifyDataSetChanged();
				}
				ChartLoadTask loadTask = new ChartLoadTask(this);
				chartTask = new WeakReference(loadTask);
				loadTask.execute();
			}
		}
	}

	protected void onDestroy() {
		super.onDestroy();
		if (chartTask != null) {
			// A load still running is cancelled, and its progress dialog closes with the screen.
			ChartLoadTask task = (ChartLoadTask) chartTask.get();
			if (task != null) {
				task.cancel(true);
				if (task.dialog != null) task.dialog.dismiss();
			}
			chartTask.clear();
			chartTask = null;
			System.gc();
		}
	}
}
