package easy.mp3.music.search;

/**
 * Sets the engine button label after a fallback. It must run on the UI thread.
 */
final class SearchStatusRunnable implements Runnable {

    private final int status;
    final SearchTask task;

    SearchStatusRunnable(SearchTask task, int status) {
        this.status = status;
        this.task = task;
    }

    @Override
    public final void run() {
        // Only statuses 1 to 3 change the label. Any other value leaves it unchanged.
        if (status == 1)
            task.activity.engineButton.setText(" B ");
        else if (status == 2)
            task.activity.engineButton.setText(" C ");
        else if (status == 3)
            task.activity.engineButton.setText(" D ");
    }
}
