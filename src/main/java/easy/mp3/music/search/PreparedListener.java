/*
 * Starts PreviewTask's player once the prepareAsync call made in playUrl finishes, so playback
 * begins only after the source is ready.
 */
package easy.mp3.music.search;

import android.media.MediaPlayer;

final class PreparedListener implements MediaPlayer.OnPreparedListener {

    final PreviewTask task;

    PreparedListener(PreviewTask previewTask) {
        task = previewTask;
    }

    @Override
    public final void onPrepared(MediaPlayer mp) {
        task.player.start();
    }
}
