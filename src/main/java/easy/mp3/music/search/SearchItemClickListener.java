/*
 * Handles a tap on a search result. It counts the tap as a download and saves the count. A
 * non-premium user past the limit gets dialog 15; otherwise PreviewActivity opens with the
 * result's fields.
 */
package easy.mp3.music.search;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;

import java.util.HashMap;

final class SearchItemClickListener implements AdapterView.OnItemClickListener {

    final SearchActivity activity;

    SearchItemClickListener(SearchActivity searchActivity) {
        activity = searchActivity;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view,
            int position, long id) {
        // Taps past the end of results are ignored and not counted.
        if (position < activity.results.size()) {

            // Without a premium license, more than 400 downloads pop up the license dialog
            SharedPreferences sp = activity.getSharedPreferences("prefs_gml", 0);
            SharedPreferences.Editor editor = sp.edit();
            // The count rises and is saved before the limit check, so taps that only open the
            // dialog are counted too. E.g. a non-premium tap at count 400 makes it 401 and shows
            // dialog 15 instead of the preview.
            activity.downloadCount++;
            editor.putInt("download_number", activity.downloadCount);
            editor.commit();
            if (activity.premiumMemberType <= 0 && activity.downloadCount > 400) {
                activity.showDialog(15);
                return;
            }

            // selectedPos is set only for taps that go on to PreviewActivity.
            activity.selectedPos = position;
            @SuppressWarnings("unchecked")
            HashMap<String, Object> item = (HashMap<String, Object>) activity.results
                    .get(position);
            String songName = item.get("key_song_name").toString();
            String artistName = item.get("key_artist_name").toString();
            String albumName = item.get("key_album_name").toString();
            // The casts expect key_link_loaded to hold a Boolean and key_search_engine an Integer.
            // A missing key throws when its value is unboxed.
            boolean isLinkLoaded = (Boolean) item
                    .get("key_link_loaded");
            String downloadLink = item.get("key_download_link")
                    .toString();
            int engine = (Integer) item.get("key_search_engine");

            Intent i = new Intent();
            i.setClass(activity.getApplicationContext(), PreviewActivity.class);
            i.putExtra("bundle_song_name", songName);
            i.putExtra("bundle_artist_name", artistName);
            i.putExtra("bundle_album_name", albumName);
            i.putExtra("bundle_link_loaded", isLinkLoaded);
            i.putExtra("bundle_download_link", downloadLink);
            i.putExtra("bundle_search_engine", engine);
            // Request code 10 identifies this launch when the result comes back to
            // onActivityResult.
            activity.startActivityForResult(i, 10);
        }
    }

}
