package easy.mp3.dlv6.player;

/** When done, advance and play the current track. Else cancel the notification and step the index back*/
final class TrackCompletionRunnable implements Runnable {
	final ServiceCompletionListener listener;
	TrackCompletionRunnable(ServiceCompletionListener listener) {
		this.listener = listener;
	}
	
	@Override
	public final void run() {
		if (listener.service.advanceIndex()) {
			// Playback starts only when playCurrent returns true.
			if (listener.service.playCurrent())
				listener.service.startPlayback();
		} else {
			listener.service.cancelNotification();
			// When there is no track to advance to, the notification is cancelled and the index is
			// stepped back by one.
			listener.service.setPlayIndex(listener.service.getPlayIndex() - 1);
		}
	}
}
