/*
 * Download button of the preview dialog: it closes the dialog and stops playback, then shows
 * dialog 49 on the preview activity if Util.hasFreeSpace passes.
 */
package easy.mp3.music.search;

import android.content.DialogInterface;

import easy.mp3.main.Util;

final class DownloadClickListener implements DialogInterface.OnClickListener {

    final PreviewTask task;

    DownloadClickListener(PreviewTask previewTask) {
        task = previewTask;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        task.stopPreview();
        if (Util.hasFreeSpace(task.activity)) {
            // Removing the dialog first makes showDialog rebuild it through onCreateDialog instead
            // of reusing the cached instance.
            task.activity.removeDialog(49);
            task.activity.showDialog(49);
        }
    }

}
