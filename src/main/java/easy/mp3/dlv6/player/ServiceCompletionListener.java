/*
 * Posts a TrackCompletionRunnable to the service handler when a track ends, so the next-track
 * logic runs on that handler.
 */
package easy.mp3.dlv6.player;

import android.media.MediaPlayer;

/** Automatically play next song.*/
final class ServiceCompletionListener implements MediaPlayer.OnCompletionListener {
	final PlayerService service;
	
	ServiceCompletionListener(PlayerService service) {
		this.service = service;
	}
	
	@Override
	public final void onCompletion(MediaPlayer player) {
		service.handler.post(new TrackCompletionRunnable(this));
	}
}
