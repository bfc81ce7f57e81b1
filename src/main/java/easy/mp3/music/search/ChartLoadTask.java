/*
 * Downloads one chart's JSON in the background and streams its songs into InnerChartActivity's
 * list. onPreExecute shows a progress dialog that cannot be cancelled. doInBackground builds the
 * request URL from chartUrl, the code at chartCodes[clickPos] and a random rndn value, reads the
 * body and parses its data array. Each song becomes a map sent through publishProgress, and
 * onProgressUpdate appends it to the activity's items on the UI thread. onPostExecute closes the
 * dialog, shows a toast on failure and clears the activity's chartTask handle.
 */
package easy.mp3.music.search;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import easy.mp3.main.App;
import easy.mp3.main.R;
import easy.mp3.main.Util;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;

import org.apache.commons.httpclient.methods.GetMethod;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class ChartLoadTask extends AsyncTask<Object, Object, Object> {

    final InnerChartActivity chartActivity;
    ProgressDialog dialog;
    /**
     * Request and reader are kept in fields so the finally block in loadChart can close them even
     * when reading fails partway.
     */
    GetMethod request;
    BufferedReader reader;

    ChartLoadTask(InnerChartActivity innerChartActivity) {
        super();
        chartActivity = innerChartActivity;
    }

    private Boolean loadChart() {
        try {
            // chartUrl is joined to the chart code with no separator between them.
            StringBuilder builder = new StringBuilder(chartActivity.chartUrl);
            builder.append(chartActivity.chartCodes[chartActivity.clickPos]);
            // The random rndn value makes each request URL differ from the previous ones, e.g.
            // "...&rndn=0.4213".
            builder.append("&rndn=");
            builder.append(Math.random());
            request = new GetMethod(builder.toString());
            App.httpManager.executeMethod(request);
            // The body is decoded as UTF-8 through a 32 KB buffer. Lines are joined without
            // newlines, which JSON parsing tolerates.
            reader = new BufferedReader(new InputStreamReader(request
                    .getResponseBodyAsStream(), "utf-8"), 32768);
            builder = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
            try {
                // Expects a top-level object with a "data" array. A missing key or a malformed
                // body throws JSONException, and the load reports failure.
                JSONArray array = new JSONObject(builder.toString())
                        .getJSONArray("data");
                // songCount rises before the check and is not reset here, so the 101st entry is
                // counted but dropped, and later runs on the same activity share the cap.
                for (int i = 0; i < array.length(); i++) {
                    // Show at most 100 songs
                    if (++chartActivity.songCount > 100) {
                        break;
                    }

                    String songName = "";
                    String artistName = "";
                    JSONObject object = array.getJSONObject(i);
                    String filename = object.getString("filename");

                    // Filter the filename
                    String[] parts = filename.split("-");
                    // Filenames are split on "-": for "Artist - Title", parts[0] is the artist and
                    // parts[1] the title. With no dash, the whole name is the title and the artist
                    // stays empty. Text after a second dash is dropped.
                    if (parts.length > 1) {
                        // The greedy 【.*】 pattern removes everything from the first 【 to the last
                        // 】, e.g. "Song【Live】" becomes "Song".
                        songName = parts[1].trim().replaceAll("【.*】", "");
                        artistName = parts[0].trim().replaceAll("【.*】", "");
                    } else {
                        songName = parts[0].trim().replaceAll("【.*】", "");
                    }

                    // Get the downloadUrl
                    String hash = object.getString("hash");
                    // The download link is songUrl + hash + "&key=" + the md5 that Util.md5 gives
                    // for the hash and hashSuffix.
                    StringBuilder linkBuilder = new StringBuilder();
                    linkBuilder.append(chartActivity.songUrl);
                    linkBuilder.append(hash);
                    linkBuilder.append("&key=");
                    linkBuilder.append(Util.md5(hash, chartActivity.hashSuffix));

                    HashMap<String, Object> item = new HashMap<String, Object>();
                    item.put("key_song_order", chartActivity.songCount);
                    item.put("key_song_name", songName);
                    item.put("key_artist_name", artistName);
                    // The StringBuilder itself is stored, not a String, so readers must call
                    // toString() on it.
                    item.put("key_download_link", linkBuilder);
                    item.put("key_link_loaded", false);
                    // Songs are published one at a time, so rows appear while the array is still
                    // being parsed.
                    publishProgress(new HashMap[] { item });
                }
            } catch (JSONException e) {
                return false;
            }
            // Reached when the whole array is parsed or when the 100-song cap breaks the loop.
            return true;
        } catch (Exception e) {
            return false;
        } catch (Error e) {
            // An Error such as OutOfMemoryError on a large body gets a GC hint and a failure
            // result instead of escaping the task.
            System.gc();
            return false;
        } finally {
            // Runs on every path, including the returns inside both try blocks.
            Util.closeStreams(reader, request);
        }
    }

    @Override
    protected final Object doInBackground(Object... params) {
        return loadChart();
    }

    @Override
    protected final void onPostExecute(Object result) {
        // loadChart returns a Boolean on every path, so this cast and the unboxing below hold.
        Boolean status = (Boolean) result;
        // The dismiss is guarded and its exceptions are swallowed, because the dialog's window may
        // already be gone when the activity has closed.
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
            }
        }
        if (!status) {
            Toast.makeText(
                    chartActivity,
                    "Load chart failed, please check your network and turn on WiFi if possible",
                    Toast.LENGTH_LONG).show();
        }
        // Clears and nulls the activity's chartTask handle once this run has ended.
        if (chartActivity.chartTask != null) {
            chartActivity.chartTask.clear();
            chartActivity.chartTask = null;
        }
    }

    @Override
    protected final void onPreExecute() {
        dialog = new ProgressDialog(chartActivity);
        dialog.setMessage(chartActivity.getString(R.string.dialog_load_chart_msg));
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    protected final void onProgressUpdate(Object... values) {
        // Only the first map of each update is used, which matches the one-element arrays passed
        // to publishProgress.
        @SuppressWarnings("unchecked")
        HashMap<String, Object>[] items = (HashMap<String, Object>[]) values;
        // Updates are skipped once the activity is finishing, so no rows are added to a closing
        // screen.
        if (!chartActivity.isFinishing()) {
            chartActivity.listView.setVisibility(View.GONE);
            chartActivity.items.add(items[0]);
            chartActivity.adapter.notifyDataSetChanged();
            chartActivity.listView.setVisibility(View.VISIBLE);
        }
    }
}
