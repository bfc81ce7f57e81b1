/*
 * On a MediaPlayer error, moves PreviewTask to its next candidate URL and retries. Once no URL is
 * left, it closes the dialog and stops the preview.
 */
package easy.mp3.music.search;

import android.media.MediaPlayer;

final class ErrorListener implements MediaPlayer.OnErrorListener {

    final PreviewTask task;

    ErrorListener(PreviewTask previewTask) {
        task = previewTask;
    }

    @Override
    public final boolean onError(MediaPlayer mp, int what, int extra) {
        // Try the next url, stop when none is left
        if (++task.index < task.urls.length) {
            task.playUrl(task.urls[task.index]);
        } else {
            task.progressDialog.dismiss();
            task.stopPreview();
        }
        // Returning true marks the error as handled, so MediaPlayer does not also call the
        // completion listener.
        return true;

    }
}
