package easy.mp3.main;

final class ExitRunnable implements Runnable {
	final ExitListener listener;
	
	ExitRunnable(ExitListener exitlistener) {
		listener = exitlistener;
	}

	/**
	 * Calls b() on the shared client, if any, then ends the process.
	 */
	public final void run() {
		if (App.httpClient != null) {
			App.httpClient.b();
		}
		Util.exitApp();
	}
}
