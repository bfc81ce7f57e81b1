/*
 * Plays a preview of a song from a list of candidate URLs while a progress dialog with Download
 * and Cancel buttons is shown. onPreExecute pauses PlayerService if it is playing, creates the
 * MediaPlayer and splits activity.downloadLink on ";;" into urls. doInBackground calls playUrl,
 * and ErrorListener moves on to later URLs when playback fails. Completion, an error on the last
 * URL, Cancel and Download all end in stopPreview. That method releases the player on a
 * StopPreviewThread and resumes the service if this task paused it.
 */
package easy.mp3.music.search;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.widget.Toast;

import easy.mp3.main.App;
import easy.mp3.main.R;
import easy.mp3.main.Util;
import easy.mp3.dlv6.player.PlayerService;

final class PreviewTask extends AsyncTask<Void, Void, Boolean> {

    final PreviewActivity activity;
    MediaPlayer player;
    /**
     * Set only when onPreExecute paused a playing service, so stopPreview never starts playback
     * the user had not been running.
     */
    boolean resumeAfter = false;
    ProgressDialog progressDialog;
    /**
     * Index into urls of the source being tried. ErrorListener increments it to try the next one.
     */
    int index;
    String[] urls;

    PreviewTask(PreviewActivity previewActivity) {
        activity = previewActivity;
    }

    final void stopPreview() {
        // The release runs on its own thread, and the service resume below does not wait for it.
        StopPreviewThread thread = new StopPreviewThread(this);
        thread.start();
        if (resumeAfter && App.playerService != null
                && PlayerService.isPrepared()) {
            App.playerService.startPlayback();
        }
    }

    /**
     * Returns true once prepareAsync has been called, not once audio plays; later failures arrive
     * through ErrorListener. With a null player it does nothing and still returns true.
     */
    final boolean playUrl(String url) {
        try {
            if (player != null) {
                player.reset();
                player.setDataSource(url);
                player.setOnPreparedListener(new PreparedListener(this));
                player.setOnErrorListener(new ErrorListener(this));
                player.setOnCompletionListener(new CompletionListener(this));
                player.prepareAsync();
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    protected final Boolean doInBackground(Void... params) {
        // The loop moves on only when setDataSource or prepareAsync throws at once, e.g. for a
        // malformed URL.
        for (index = 0; index < urls.length; index++) {
            if (playUrl(urls[index])) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected final void onPostExecute(Boolean result) {
        // A false result means every URL threw while being set up.
        if (!result) {
            progressDialog.dismiss();
            stopPreview();
            if (Util.isWifiConnected(activity)) {
                Toast.makeText(activity, R.string.toast_preview_failed_wifi_on,
                        Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(activity,
                        R.string.toast_preview_failed_wifi_off,
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected final void onPreExecute() {
        if (App.playerService != null && PlayerService.isPlaying()) {
            resumeAfter = true;
            App.playerService.pausePlayback();
        }
        if (player == null) {
            player = new MediaPlayer();
        }

        // Strip the unnecessary url
        try {
            // Drops the text after the last ";;": "a;;b;;c" gives [a, b]. With no ";;",
            // lastIndexOf is -1, substring throws, and the whole link is used as a single URL.
            urls = activity.downloadLink.substring(0,
                    activity.downloadLink.lastIndexOf(";;")).split(";;");
        } catch (Exception e) {
            urls = activity.downloadLink.split(";;");
        }

        progressDialog = new ProgressDialog(activity);
        progressDialog.setTitle(R.string.dialog_preview_title);
        progressDialog.setMessage(activity
                .getString(R.string.dialog_preview_msg));
        progressDialog.setIndeterminate(true);
        // The dialog cannot be cancelled, so it closes only through its buttons or the player
        // listeners.
        progressDialog.setCancelable(false);
        progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Download",
                new DownloadClickListener(this));
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel",
                new CancelClickListener(this));
        progressDialog.show();
    }

}
