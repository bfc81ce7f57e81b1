/*
 * When the preview player reaches the end, closes PreviewTask's progress dialog and calls
 * stopPreview, which releases the player.
 */
package easy.mp3.music.search;

import android.media.MediaPlayer;

final class CompletionListener implements MediaPlayer.OnCompletionListener {

    final PreviewTask task;

    CompletionListener(PreviewTask previewTask) {
        task = previewTask;
    }

    @Override
    public final void onCompletion(MediaPlayer mp) {
        task.progressDialog.dismiss();
        task.stopPreview();
    }
}
