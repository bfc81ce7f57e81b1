/*
 * Dialog button handler for PreviewActivity whose click does nothing beyond dismissing the dialog
 * that was clicked.
 */
package easy.mp3.music.search;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {

    final PreviewActivity activity;

    DismissClickListener(PreviewActivity previewActivity) {
        activity = previewActivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
