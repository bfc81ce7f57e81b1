/*
 * Pauses playback when a call rings or goes off-hook, and once the phone is idle again it resumes
 * only if this listener did the pausing. Ringing sets inCall so that the following off-hook does
 * not check again.
 */
package easy.mp3.dlv6.player;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/** Pauses playback during a phone call and resumes it afterwards*/
final class PhoneCallListener extends PhoneStateListener {
	final PlayerService service;

	PhoneCallListener(PlayerService service) {
		this.service = service;
	}

	private boolean pausedByCall = false;
	private boolean inCall = false;

	private void handleCallState() {
		// Records whether music was playing when the call began; only then is playback paused, and
		// the flag tells the idle case to resume.
		pausedByCall = PlayerService.isPlaying();
		if (pausedByCall) {
			if (PlayerService.isPlaying())
				service.pausePlayback();
			else
				service.startPlayback();
		}
	}

	@Override
	public final void onCallStateChanged(int state, String incomingNumber) {
		switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:
				inCall = false;
				if (pausedByCall) {
					pausedByCall = false;
					if (PlayerService.isPlaying())
						service.pausePlayback();
					else
						service.startPlayback();
				}
				break;
			case TelephonyManager.CALL_STATE_RINGING:
				inCall = true;
				handleCallState();
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				if (!inCall) handleCallState();
				break;
		}
	}
}
