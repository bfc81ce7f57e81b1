/*
 * Click handler that moves a SearchActivity to its next results page and runs a fresh SearchTask
 * for that page.
 */
package easy.mp3.music.search;

import android.view.View;

import java.lang.ref.WeakReference;

final class NextPageClickListener implements View.OnClickListener {

    final SearchActivity activity;

    NextPageClickListener(SearchActivity searchActivity) {
        activity = searchActivity;
    }

    @Override
    public final void onClick(View v) {
        // Advances to the next page, then starts a new search; the previous task is only
        // dereferenced, not cancelled.
        activity.page++;
        if (activity.searchTask != null) {
            activity.searchTask.clear();
            activity.searchTask = null;
        }
        SearchTask task = new SearchTask(activity);
        // Kept weakly, so this reference does not keep the task alive; the next click clears it
        // before storing a new one.
        activity.searchTask = new WeakReference<SearchTask>(task);
        task.execute();
    }
}
