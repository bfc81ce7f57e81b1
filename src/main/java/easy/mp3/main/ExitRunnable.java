package easy.mp3.main;

final class ExitRunnable implements Runnable {
	final ExitListener listener;
	
	ExitRunnable(ExitListener exitlistener) {
		listener = exitlistener;
	}

	/**
	 * Shuts the shared connection manager down, if any, then ends the process.
	 */
	public final void run() {
		if (App.connectionManager != null) {
			App.connectionManager.shutdown();
		}
		Util.exitApp();
	}
}
