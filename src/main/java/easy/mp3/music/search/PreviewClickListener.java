/*
 * Each click creates and runs a new PreviewTask. The activity holds it through a WeakReference,
 * which StopPreviewThread later uses to cancel it.
 */
package easy.mp3.music.search;

import android.view.View;

import java.lang.ref.WeakReference;

final class PreviewClickListener implements View.OnClickListener {

    final PreviewActivity activity;

    PreviewClickListener(PreviewActivity previewActivity) {
        activity = previewActivity;
    }

    @Override
    public final void onClick(View v) {
        PreviewTask task = new PreviewTask(activity);
        activity.previewTask = new WeakReference<PreviewTask>(task);
        task.execute();
    }

}
