/*
 * Turns a tap on a chart row into a PreviewActivity launch under request code 10. It copies the
 * row's song, artist and link state into extras and records the row in selectedPos so that the
 * result can be written back.
 */
package easy.mp3.music.search;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import java.util.HashMap;

final class InnerChartItemClickListener implements AdapterView.OnItemClickListener {
	final InnerChartActivity chartActivity;

	InnerChartItemClickListener(InnerChartActivity activity) {
		chartActivity = activity;
	}

	public final void onItemClick(AdapterView parent, View view, int position, long id) {
		// Taps at positions past the loaded rows do nothing.
		if (position < chartActivity.items.size()) {
			chartActivity.selectedPos = position;
			HashMap map = (HashMap) chartActivity.items.get(position);
			String songName = map.get("key_song_name").toString();
			String artistName = map.get("key_artist_name").toString();
			// Each row must hold all four keys, with key_link_loaded as a Boolean, or these reads
			// throw.
			boolean linkLoaded = ((Boolean) map.get("key_link_loaded")).booleanValue();
			String downloadLink = map.get("key_download_link").toString();
			Intent intent = new Intent();
			intent.setClass(chartActivity.getApplicationContext(), PreviewActivity.class);
			intent.putExtra("bundle_song_name", songName);
			intent.putExtra("bundle_artist_name", artistName);
			intent.putExtra("bundle_album_name", "");
			intent.putExtra("bundle_link_loaded", linkLoaded);
			intent.putExtra("bundle_download_link", downloadLink);
			intent.putExtra("bundle_search_engine", 0);
			chartActivity.startActivityForResult(intent, 10);
		}
	}
}
