/*
 * Negative-button handler for the preview progress dialog: it closes the dialog, then has the
 * owning PreviewTask stop playback.
 */
package easy.mp3.music.search;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {

    final PreviewTask task;

    CancelClickListener(PreviewTask previewTask) {
        task = previewTask;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        task.stopPreview();
    }

}
