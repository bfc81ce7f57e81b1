/*
 * Runnable that ends the whole app process by killing its own pid when run.
 */
package easy.mp3.main;

final class ProcessKillerTask implements Runnable {
	final DatabaseHelper helper;
	
	ProcessKillerTask(DatabaseHelper databasehelper) {
		helper = databasehelper;
	}

	public final void run() {
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
