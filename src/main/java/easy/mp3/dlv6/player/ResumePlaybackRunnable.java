package easy.mp3.dlv6.player;

import easy.mp3.main.App;

/** Starts the current track if the player is idle and playback is wanted*/
final class ResumePlaybackRunnable implements Runnable {

	final PlayerService service;
	
	ResumePlaybackRunnable(PlayerService service) {
		this.service = service;
	}
	
	@Override
	public final void run() {
		// playCurrent is called before needPlay is checked. startPlayback runs only if all four
		// conditions hold.
		if (App.playerService != null && !PlayerService.isPlaying() && App.playerService.playCurrent() && service.needPlay)
			App.playerService.startPlayback();
	}
}
