/*
 * A SearchTask posts this to relabel its activity's engine button with the engine it fell back to;
 * the task is held only as the way to reach that activity's button, and nothing else is read from
 * it.
 */
package easy.mp3.music.search;

/**
 * Sets the engine button label after a fallback. It must run on the UI thread.
 */
final class EngineLabelRunnable implements Runnable {

    private final int engine;
    final SearchTask task;

    EngineLabelRunnable(SearchTask task, int engine) {
        this.engine = engine;
        this.task = task;
    }

    @Override
    public final void run() {
        // Only engines 1 to 3 change the label. Any other value leaves it unchanged.
        if (engine == 1)
            task.activity.engineButton.setText(" B ");
        else if (engine == 2)
            task.activity.engineButton.setText(" C ");
        else if (engine == 3)
            task.activity.engineButton.setText(" D ");
    }
}
