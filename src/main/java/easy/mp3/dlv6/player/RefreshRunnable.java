/*
 * Posted once by onResume after 1500 milliseconds to match the three button icons to the shared
 * shuffle, repeat and playback state.
 */
package easy.mp3.dlv6.player;

/**
 * Refreshes the shuffle, repeat and play buttons.
 */
final class RefreshRunnable implements Runnable {
	final PlayerActivity activity;

	RefreshRunnable(PlayerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.updateShuffleButton();
		activity.updateRepeatButton();
		activity.updatePlayButton();
	}
}
