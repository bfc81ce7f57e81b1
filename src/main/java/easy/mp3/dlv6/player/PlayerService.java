/*
 * Plays audio on one MediaPlayer held in a static field, so the static helpers here can be called
 * without a reference to the service. Songs come from the shared cursor App.playerCursor, with
 * playIndex selecting the row; playNext, playPrevious and advanceIndex move that index according
 * to the shuffle flag and repeat mode kept in App, and playCurrent then loads the row.
 * startPlayback shows an ongoing notification with id 60, which pausePlayback, stopPlayback and
 * onDestroy cancel. onStart records the requested position, registers the service in
 * App.playerService and posts ResumePlaybackRunnable.
 */
package easy.mp3.dlv6.player;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.RemoteViews;
import android.widget.Toast;

import easy.mp3.main.App;
import easy.mp3.main.R;
import easy.mp3.main.RepeatMode;
import easy.mp3.main.Util;

import java.util.ArrayList;
import java.util.Random;

public class PlayerService extends Service {
	/**
	 * Shared by every helper; the static wrappers below catch any exception, so before onCreate or
	 * after onDestroy they return false or zero, or do nothing.
	 */
	private static MediaPlayer mediaPlayer;
	/**
	 * Row in App.playerCursor; stays -1 until onStart receives a position.
	 */
	private int playIndex = -1;
	private String playPath = "";
	boolean needPlay = false;
	Handler handler = new Handler();

	/**
	 * Indices already picked in shuffle mode, so each row is chosen once before the history
	 * resets.
	 */
	private ArrayList randomHistory = new ArrayList();

	private TelephonyManager telephonyManager;
	private PhoneStateListener phoneListener;
	private NotificationManager notificationManager;

	public static void setRepeatMode(RepeatMode repeatMode) {
		App.repeatMode = repeatMode;
	}

	public static boolean seekTo(int msec) {
		boolean result = false;
		try {
			mediaPlayer.seekTo(msec);
			result = true;
		} catch (Exception e) {}
		return result;
	}

	public static void resetPlayer() {
		try {
			mediaPlayer.reset();
		} catch (Exception e) {}
	}

	public static boolean isPlaying() {
		boolean isPlaying = false;
		try {
			isPlaying = mediaPlayer.isPlaying();
		} catch (Exception e) {}
		return isPlaying;
	}

	/**
	 * True when a song is loaded but not playing.
	 */
	public static boolean isPrepared() {
		boolean isPrepared = false;
		try {
			// Needs a positive duration, and getDuration falls back to 0 when the player throws,
			// so an empty or failed player is not reported as prepared.
			if (!isPlaying() && getDuration() > 0) isPrepared = true;
		} catch (Exception e) {}
		return isPrepared;
	}

	public static boolean isShuffle() {
		return App.shuffleOn;
	}

	public static RepeatMode getRepeatMode() {
		return App.repeatMode;
	}

	public static int getDuration() {
		int duration = 0;
		try {
			duration = mediaPlayer.getDuration();
		} catch (Exception e) {}

		return duration;
	}

	public static int getCurrentPosition() {
		int currentPosition = 0;
		try {
			currentPosition = mediaPlayer.getCurrentPosition();
		} catch (Exception e) {}

		return currentPosition;
	}

	private void stopPlayback() {
		try {
			mediaPlayer.stop();
		} catch (Exception e) {} finally {
			// Runs even if stop throws, so the reset and the notification removal still happen.
			resetPlayer();
			cancelNotification();
		}
	}

	/**
	 * Callers make sure the cursor has at least one row, since nextInt(0) throws. Once the history
	 * covers every row it is cleared and a new round starts. With 3 rows and history {0, 2}, draws
	 * repeat until 1 comes up.
	 */
	private int pickRandomIndex() {
		Random r = new Random();
		int len = App.playerCursor.getCount();
		if (randomHistory.size() >= len) randomHistory.clear();

		int rnd = 0;
		do {
			rnd = r.nextInt(len);
		} while (randomHistory.contains(rnd));

		randomHistory.add(rnd);
		return rnd;
	}

	public final void startPlayback() {
		try {
			mediaPlayer.start();
			RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.play_notif);
			String[] songInfo = getSongInfo();
			contentView.setTextViewText(R.id.tv_song_name, songInfo[0]);
			contentView.setTextViewText(R.id.tv_artist_name, songInfo[1]);
			contentView.setTextViewText(R.id.tv_play_path, playPath);

			// These flags keep the notification in the ongoing area and out of clear-all; tapping
			// it opens PlayerActivity.
			Notification notification = new Notification(R.drawable.icon_small, null, System.currentTimeMillis());
			notification.contentView = contentView;
			notification.flags |= Notification.FLAG_ONGOING_EVENT;
			notification.flags |= Notification.FLAG_NO_CLEAR;

			Context context = getApplicationContext();
			Intent intent = new Intent(context, PlayerActivity.class);
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			notification.contentIntent = pendingIntent;

			// Id 60 is the one cancelNotification removes.
			notificationManager.notify(60, notification);
		} catch (Exception e) {}
	}

	public final void setShuffle(boolean isShuffle) {
		App.shuffleOn = isShuffle;
		// Turning shuffle on records the current row so the next random pick skips it; turning it
		// off discards the history.
		if (!isShuffle) randomHistory.clear();
		else randomHistory.add(playIndex);
	}

	public final void pausePlayback() {
		try {
			mediaPlayer.pause();
			cancelNotification();
		} catch (Exception e) {}
	}

	public final void setPlayIndex(int playIndex) {
		this.playIndex = playIndex;
	}

	public final boolean playCurrent() {
		boolean success = false;
		try {
			// Without the SD card nothing is loaded and false is returned.
			if (!Util.isSdCardMounted(PlayerService.this)) return false;

			App.playerCursor.moveToPosition(playIndex);
			String songPath = App.playerCursor.getString(1);

			// A row whose file is gone is deleted through songTable and playlistTable, then the
			// cursor is requeried so later rows move up by one.
			if (!Util.fileExists(songPath)) {
				App.database.songTable.deleteSong(songPath);
				App.database.playlistTable.removeSongFromPlaylists(songPath);
				App.playerCursor.requery();
				// The next song has moved up to playIndex; only repeat one stays on it.
				if (App.repeatMode != RepeatMode.ONE) playIndex = playIndex - 1;
				// Recurses until a file exists or advanceIndex reports the end. For example, with
				// repeat off and a missing file at row 4, playIndex drops to 3 and advancing
				// returns to row 4, which now holds the former row 5.
				if (advanceIndex()) success = playCurrent();
			} else {
				// Resets first, since setDataSource is only valid on an idle player.
				resetPlayer();
				mediaPlayer.setDataSource(songPath);
				mediaPlayer.prepare();
				success = true;
			}
		} catch (Exception e) {
			// Any failure, including prepare rejecting the format, leaves success false and shows
			// this toast.
			Toast.makeText(PlayerService.this, "Unable to play this type of audio file!", Toast.LENGTH_SHORT).show();
		}
		return success;
	}

	public final boolean playPrevious() {
		boolean success = false;
		int len = App.playerCursor.getCount();
		if (len == 0) return false;

		// Remembers whether audio was playing, because playCurrent resets the player; playback
		// restarts only if it was playing.
		boolean isPlaying = isPlaying();
		if (!App.shuffleOn) {
			playIndex = playIndex - 1;
			// Wraps from the first row to the last.
			if (playIndex < 0) playIndex = len - 1;
		} else {
			playIndex = pickRandomIndex();
		}
		playCurrent();

		if (isPlaying) startPlayback();
		success = true;
		return success;
	}

	public final boolean playNext() {
		boolean success = false;
		int len = App.playerCursor.getCount();
		if (len == 0) return false;

		boolean isPlaying = isPlaying();
		if (!App.shuffleOn) {
			playIndex = playIndex + 1;
			// Wraps from the last row back to row 0; with 5 rows, index 4 becomes 0.
			if (playIndex > len - 1) playIndex = 0;
		} else {
			playIndex = pickRandomIndex();
		}
		playCurrent();

		if (isPlaying) startPlayback();
		success = true;
		return success;
	}

	public final int getPlayIndex() {
		return playIndex;
	}

	/**
	 * @return false if list is completed ; true otherwise
	 */
	public final boolean advanceIndex() {
		boolean isNextAvailable = false;
		int len = App.playerCursor.getCount();

		// Repeat ONE leaves playIndex unchanged. Repeat OFF without shuffle can step past the end:
		// with 5 rows, index 4 becomes 5 and false is returned, while repeat ALL wraps it to 0
		// instead.
		if (App.repeatMode == RepeatMode.OFF) {
			if (App.shuffleOn) {
				// nextInt needs a positive bound, so an empty cursor ends the list here.
				if (len == 0) return false;
				playIndex = pickRandomIndex();
			} else playIndex = playIndex + 1;
		}

		if (App.repeatMode == RepeatMode.ALL) {// ALL repeat
			if (App.shuffleOn) {
				if (len == 0) return false;
				playIndex = pickRandomIndex();
			} else {
				playIndex = playIndex + 1;
				if (playIndex >= len) playIndex = 0;
			}
		}

		if (playIndex < len) isNextAvailable = true;
		return isNextAvailable;
	}

	public final String[] getSongInfo() {
		String[] songInfo;

		// An index past the cursor's end means the list ran out: playback stops and three empty
		// strings are returned.
		if (playIndex < App.playerCursor.getCount()) {
			App.playerCursor.moveToPosition(playIndex);
			String name = App.playerCursor.getString(App.playerCursor.getColumnIndex("songname"));
			String artist = App.playerCursor.getString(App.playerCursor.getColumnIndex("artistname"));
			String album = App.playerCursor.getString(App.playerCursor.getColumnIndex("albumname"));
			songInfo = new String[] { name, artist, album };
		} else {
			stopPlayback();
			songInfo = new String[] { "", "", "" };
		}

		return songInfo;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// An existing static player is reused, and the listeners are attached to it each time the
		// service is created.
		if (mediaPlayer == null) mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnErrorListener(new ServiceErrorListener(this));
		mediaPlayer.setOnCompletionListener(new ServiceCompletionListener(this));

		telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		phoneListener = new PhoneCallListener(this);
		// Call-state changes go to PhoneCallListener, which onDestroy unregisters.
		telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		cancelNotification();

		telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
		if (mediaPlayer != null) {
			stopPlayback();
			try {
				mediaPlayer.release();
			} catch (Exception e) {}
		}

		if (App.playerCursor != null) {
			App.playerCursor.close();
			App.playerCursor = null;
		}
		// Nulling the statics makes the static helpers fall back to defaults and makes the
		// playerService checks elsewhere skip their work.
		mediaPlayer = null;
		App.playerService = null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		if (intent != null) {
			Bundle extras = intent.getExtras();
			if (extras != null) {
				// A missing or negative position leaves the index, path and needPlay as they were.
				int playIndex = extras.getInt("bundle_play_position", -1);
				if (playIndex >= 0) {
					this.playIndex = playIndex;
					playPath = extras.getString("bundle_play_path");
					needPlay = extras.getBoolean("bundle_need_play");
				}
			}
		}

		if (playIndex >= 0) {
			// Registers this service when none is set; otherwise the registered instance is
			// stopped and takes the new index.
			if (App.playerService == null) {
				App.playerService = this;
			} else {
				App.playerService.stopPlayback();
				App.playerService.playIndex = this.playIndex;
			}
		}

		// ResumePlaybackRunnable runs after onStart returns.
		handler.post(new ResumePlaybackRunnable(this));

		if (!App.playerVisible) {
			Intent i = new Intent(this, PlayerActivity.class);
			// A service is not an activity, so starting an activity from here needs
			// FLAG_ACTIVITY_NEW_TASK.
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
		}
	}
	
	final void cancelNotification() {
		notificationManager.cancel(60);
	}
}
