package easy.mp3.dlv6.download;

import easy.mp3.main.App;

final class DownloadProgressRunnable implements Runnable
{
	private final int offset;
	final DownloadTask task;
    
	DownloadProgressRunnable(DownloadTask task, int offset)
	{
		this.task = task;
		this.offset = offset;
	}

	@Override
	public final void run() {
		// offset is the remaining length. Adding resumeOffset gives the full file size, for
		// example 700000 + 300000 = 1000000.
		App.database.downloadTable.setSize(task.downloadId, offset + task.resumeOffset);
		App.downloadCursor.requery();
	}
}
