/*
 * Fetches the song page at PreviewActivity.downloadLink off the UI thread and replaces that link
 * with a mirror list. onPreExecute shows a blocking progress dialog, and doInBackground runs
 * parseLinks. onPostExecute then dismisses the dialog and clears the activity's linkTask. After
 * that it either hands a redownload straight back, shows the preview URL, or empties the link and
 * shows a toast. The fields carry the request, reader and result from the background step to the
 * UI callbacks.
 */
package easy.mp3.music.search;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import easy.mp3.main.App;
import easy.mp3.main.Util;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.apache.commons.httpclient.methods.GetMethod;
import org.htmlparser.Parser;
import org.htmlparser.tags.LinkTag;
import org.htmlparser.util.NodeList;

/**
 * Loads the song page that downloadLink points at and turns it into the mirror list
 * "mirror1;;mirror2;;...;;engine::page url": the mirrors are the .mp3 links of the page's "row"
 * rows, and the tail lets a redownload fetch the page again.
 */
final class LinkLoadTask extends AsyncTask<Object, Object, Object> {

    final PreviewActivity activity;
    ProgressDialog dialog;
    GetMethod request;
    BufferedReader reader;
    /**
     * Set only by a successful parse; onPostExecute reads it only when the status is true.
     */
    String links;

    LinkLoadTask(PreviewActivity previewActivity) {
        super();
        activity = previewActivity;
    }

    /**
     * Runs on the background thread; returns true only when at least one mirror link was found,
     * and false for any exception, error or empty result.
     */
    private Boolean parseLinks() {
        try {
            request = new GetMethod(activity.downloadLink);
            App.httpManager.executeMethod(request);
            // The body is read as UTF-8 through an 8 KB buffer; lines are joined with no separator
            // between them before parsing.
            reader = new BufferedReader(new InputStreamReader(request
                    .getResponseBodyAsStream(), "utf-8"), 8192);
            StringBuilder builder = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
            Parser parser = new Parser();
            parser.setInputHTML(builder.toString());
            // Two passes: first the nodes RowFilter accepts, then the links Mp3LinkFilter accepts,
            // searched recursively inside those rows because of the true flag.
            NodeList rows = parser.extractAllNodesThatMatch(new RowFilter(this));
            NodeList mp3Links = rows.extractAllNodesThatMatch(new Mp3LinkFilter(this), true);
            if (mp3Links.size() == 0) {
                return false;
            }
            builder = new StringBuilder();
            for (int i = 0; i < mp3Links.size(); i++) {
                builder.append(((LinkTag) mp3Links.elementAt(i)).getLink());
                // Each link is followed by the separator, so links a and b with engine 0 give
                // a;;b;;0:: followed by the page URL.
                builder.append(";;");
            }
            builder.append(activity.searchEngine);
            builder.append("::");
            builder.append(activity.downloadLink);
            links = builder.toString();
            return true;
        } catch (Exception e) {
            return false;
        } catch (Error e) {
            // An Error, such as running out of memory on a large page, is swallowed too; a
            // collection is requested before failure is reported.
            System.gc();
            return false;
        } finally {
            // Runs on every path, so the reader and request are closed whether the parse succeeded
            // or failed.
            Util.closeStreams(reader, request);
        }
    }

    @Override
    protected final Object doInBackground(Object... params) {
        return parseLinks();
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean status = (Boolean) result;
        // Any failure while dismissing is ignored, so the result below is still applied.
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
            }
        }
        // Drops the activity's hold on this task before acting on the result.
        if (activity.linkTask != null) {
            activity.linkTask.clear();
            activity.linkTask = null;
        }
        if (status) {
            activity.downloadLink = links;
            // A redownload only needs the fresh link: hand it back at once.
            if (activity.redownload) {
                activity.returnResult();
                return;
            }
            activity.linkView.setText(activity.buildPreviewUrl());
        } else {
            // The link stays unloaded: returnResult then cancels, so the caller keeps its row
            // as it was.
            activity.downloadLink = "";
            Toast.makeText(
                    activity,
                    "Load link failed, please check your network and turn on WiFi if possible",
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected final void onPreExecute() {
        // Runs on the UI thread before doInBackground; the dialog can't be cancelled, so the user
        // waits until onPostExecute dismisses it.
        dialog = new ProgressDialog(activity);
        dialog.setMessage("Loading the download link, please wait...");
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dialog.show();
    }
}
