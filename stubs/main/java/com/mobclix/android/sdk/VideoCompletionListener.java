package com.mobclix.android.sdk;

import android.media.MediaPlayer;

/**
 * Stand-in for the ad SDK's video completion listener: a finished video closes its overlay.
 */
final class VideoCompletionListener implements MediaPlayer.OnCompletionListener {
	final VideoCompletionOverlay overlay;

	VideoCompletionListener(VideoCompletionOverlay instance) {
		overlay = instance;
	}

	public void onCompletion(MediaPlayer player) {
		overlay.owner.hide();
	}
}
