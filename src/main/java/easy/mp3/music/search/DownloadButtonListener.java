/*
 * Click handler for a PreviewActivity download button: it asks Util.hasFreeSpace first, and only
 * when that passes does it rebuild and show the activity's managed dialog 49; otherwise the tap
 * has no effect.
 */
package easy.mp3.music.search;

import android.view.View;

import easy.mp3.main.Util;

final class DownloadButtonListener implements View.OnClickListener {

    final PreviewActivity activity;

    DownloadButtonListener(PreviewActivity previewActivity) {
        activity = previewActivity;
    }

    @Override
    public final void onClick(View v) {
        // Dialog 49 is shown only when Util.hasFreeSpace passes.
        if (Util.hasFreeSpace(activity)) {
            // Removing first makes showDialog build dialog 49 afresh instead of reusing the old
            // one.
            activity.removeDialog(49);
            activity.showDialog(49);
        }
    }

}
