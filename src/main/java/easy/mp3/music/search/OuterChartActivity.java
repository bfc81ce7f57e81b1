/*
 * Lists a fixed menu of twelve chart titles that onCreate builds in order. Each row is a HashMap
 * whose only key, key_row_title, fills the row_title view of the library_row layout. Taps go to
 * ChartItemClickListener, which receives this activity and so can reach the same items list.
 */
package easy.mp3.music.search;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import easy.mp3.main.R;

import java.util.ArrayList;
import java.util.HashMap;

public class OuterChartActivity extends Activity {
	/**
	 * The order of rows here is the position order the list reports to its click listener, so
	 * inserting or reordering titles shifts the position each title has.
	 */
	final ArrayList items = new ArrayList();
	SimpleAdapter adapter;
	ListView listView;

	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.outer_chart);
		setTitle(getString(R.string.app_name) + " - Chart");
		listView = (ListView) findViewById(R.id.lv_chart);
		adapter = new SimpleAdapter(this, items, R.layout.library_row, new String[] { "key_row_title" }, new int[] { R.id.row_title });
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new ChartItemClickListener(this));
		// Each row gets its own map; the adapter looks up key_row_title in it to fill
		// R.id.row_title.
		HashMap row = new HashMap();
		row.put("key_row_title", "Hongkong RTHK Chart");
		items.add(row);
		adapter.notifyDataSetChanged();
		HashMap row1 = new HashMap();
		row1.put("key_row_title", "Taiwan Hito Chart");
		items.add(row1);
		adapter.notifyDataSetChanged();
		HashMap row2 = new HashMap();
		row2.put("key_row_title", "USA Billboard Chart");
		items.add(row2);
		adapter.notifyDataSetChanged();
		HashMap row3 = new HashMap();
		row3.put("key_row_title", "UK Singles Chart");
		items.add(row3);
		adapter.notifyDataSetChanged();
		HashMap row4 = new HashMap();
		row4.put("key_row_title", "iTunes Chart");
		items.add(row4);
		adapter.notifyDataSetChanged();
		HashMap row5 = new HashMap();
		row5.put("key_row_title", "Channel[V] Chart");
		items.add(row5);
		adapter.notifyDataSetChanged();
		HashMap row6 = new HashMap();
		row6.put("key_row_title", "Japan Public Trust Chart");
		items.add(row6);
		adapter.notifyDataSetChanged();
		HashMap row7 = new HashMap();
		row7.put("key_row_title", "South Korean M-net Chart");
		items.add(row7);
		adapter.notifyDataSetChanged();
		HashMap row8 = new HashMap();
		row8.put("key_row_title", "Chinese Music (Latest)");
		items.add(row8);
		adapter.notifyDataSetChanged();
		HashMap row9 = new HashMap();
		row9.put("key_row_title", "English Music (Latest)");
		items.add(row9);
		adapter.notifyDataSetChanged();
		HashMap row10 = new HashMap();
		row10.put("key_row_title", "Japanese Music (Latest)");
		items.add(row10);
		adapter.notifyDataSetChanged();
		HashMap row11 = new HashMap();
		row11.put("key_row_title", "South Korean Music (Latest)");
		items.add(row11);
		// After this last add the list holds twelve rows, at positions 0 through 11.
		adapter.notifyDataSetChanged();
	}
}
