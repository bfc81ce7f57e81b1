package easy.mp3.dlv6.player;

/** UI Thread message for indicating that we have lyrics somewhere*/
final class LyricsReadyRunnable implements Runnable {

	final LyricsTask task;
	
	LyricsReadyRunnable(LyricsTask task) {
		this.task = task;
	}
	
	@Override
	public final void run() {
		// Loads the same lyricsPath that downloadLyrics wrote to.
		task.activity.loadLyric(task.lyricsPath);
	}
}
