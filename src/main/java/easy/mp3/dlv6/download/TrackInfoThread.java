/*
 * Background thread that stores a finished download's tags and then registers the file with the
 * media store.
 */
package easy.mp3.dlv6.download;

final class TrackInfoThread extends Thread
{
	final DownloadTask task;
    
	TrackInfoThread(DownloadTask task)
	{
		super();
		this.task = task;
	}

	@Override
	public final void run() {
		super.run();
		task.storeTrackInfo();
		task.scanMedia();
	}
}
