package easy.mp3.music.search;

/**
 * Releases the preview player and cancels the activity's preview task away from the calling
 * thread.
 */
final class StopPreviewThread extends Thread {

    final PreviewTask task;

    StopPreviewThread(PreviewTask previewTask) {
        task = previewTask;
    }

    @Override
    public final void run() {
        super.run();
        if (task.player != null) {
            // Errors from stop or release are ignored so the task is still cancelled below. A
            // player that cannot be stopped is still released.
            try {
                task.player.stop();
            } catch (Exception e) {
            }
            try {
                task.player.release();
                task.player = null;
            } catch (Exception e) {
            }
        }
        if (task.activity.previewTask != null
                && task.activity.previewTask.get() != null) {
            task.activity.previewTask.get().cancel(true);
            task.activity.previewTask.clear();
        }
        task.activity.previewTask = null;
    }

}
