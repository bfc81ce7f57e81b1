/*
 * Saves the task's reordered mirror list to its download row and refreshes the shared cursor when
 * the service handler runs it.
 */
package easy.mp3.dlv6.download;

import easy.mp3.main.App;

final class DownloadUrlsRunnable implements Runnable
{
	final DownloadTask task;
    
	DownloadUrlsRunnable(DownloadTask task)
	{
		this.task = task;
	}

	@Override
	public final void run() {
		App.database.downloadTable.setLink(task.downloadId, task.urls);
		App.downloadCursor.requery();
	}
}
