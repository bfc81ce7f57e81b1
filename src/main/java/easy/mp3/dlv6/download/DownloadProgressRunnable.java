package easy.mp3.dlv6.download;

import easy.mp3.main.App;

final class DownloadProgressRunnable implements Runnable
{
	private final int rangeLength;
	final DownloadTask task;
    
	DownloadProgressRunnable(DownloadTask task, int rangeLength)
	{
		this.task = task;
		this.rangeLength = rangeLength;
	}

	@Override
	public final void run() {
		// rangeLength is the remaining length. Adding resumeOffset gives the full file size, for
		// example 700000 + 300000 = 1000000.
		App.database.downloadTable.setSize(task.downloadId, rangeLength + task.resumeOffset);
		App.downloadCursor.requery();
	}
}
