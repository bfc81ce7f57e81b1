package easy.mp3.dlv6.player;

import android.media.MediaPlayer;

/** Resets the player when playback fails.*/
final class ServiceErrorListener implements MediaPlayer.OnErrorListener {
	final PlayerService service;
	
	ServiceErrorListener(PlayerService service) {
		this.service = service;
	}
	
	/** Resets the player and reports the error as handled.*/
	@Override
	public final boolean onError(MediaPlayer player, int what, int extra) {
		PlayerService.resetPlayer();
		// Returning true marks the error as handled, so MediaPlayer does not call the completion
		// listener afterwards.
		return true;
	}
}
