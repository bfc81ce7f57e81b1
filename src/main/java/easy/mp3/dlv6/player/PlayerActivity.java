/*
 * Shows the now-playing screen: a song title line, album image, progress bar, elapsed and total
 * time, and a scrolling lyric list with the current line highlighted. It reads playback state from
 * the service in App.playerService and from the static PlayerService helpers, and the button
 * listeners and runnables in this package call back into its update methods. onResume prepares the
 * shared song cursor and starts the service when needed, then schedules ProgressRunnable every
 * second and a one-time RefreshRunnable; onPause cancels the progress loop. Lyrics live in the
 * static lyricList and lyricTimes, which updateSongInfo clears and loadLyric refills.
 */
package easy.mp3.dlv6.player;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import easy.mp3.main.App;
import easy.mp3.main.R;
import easy.mp3.main.RepeatMode;
import easy.mp3.main.Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PlayerActivity extends Activity {
	/**
	 * Static, so the list outlives a single activity instance; the adapter built in onCreate wraps
	 * this same list, so every change needs notifyDataSetChanged.
	 */
	final static ArrayList lyricList = new ArrayList();
	/**
	 * Sorted timestamps parallel to the lyricList rows; null means no lyrics are loaded, and
	 * updateProgress then skips highlighting.
	 */
	static int[] lyricTimes;
	final String albumDir = App.downloadLocation + "album/";
	final String lyricDir = App.downloadLocation + "lyric/";

	TextView songInfoView;
	ImageView albumImage;

	ListView lyricListView;
	SimpleAdapter lyricAdapter;

	TextView totalTimeView;
	TextView elapsedTimeView;
	SeekBar progressBar;
	Button shuffleButton;
	Button repeatButton;
	Button playButton;
	WeakReference<AlbumArtTask> albumReference;
	WeakReference<LyricsTask> lyricReference;
	/**
	 * All UI runnables in this package are posted to this handler, which is bound to the thread
	 * that constructs the activity.
	 */
	final Handler handler = new Handler();
	/**
	 * Created once in onResume and reused, so removeCallbacks in onPause and in PlayClickListener
	 * cancels the same instance.
	 */
	Runnable progressRunnable;

	/**
	 * Shuffle state lives in App.shuffleOn, the same flag PlayerService.isShuffle reads.
	 */
	final void updateShuffleButton() {
		if (App.shuffleOn)
			shuffleButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.shuffle_on));
		else
			shuffleButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.shuffle_off));
	}

	/**
	 * Reads a lyric file line by line as UTF-8. The text after the last ']' is the sentence, and
	 * each mm:ss.xx stamp on the line becomes its own row, so "[00:12.30][01:40.00]Hello" adds two
	 * rows for "Hello". Lines with a blank sentence are skipped. On a read error the stack trace
	 * is printed and the rows read so far are kept.
	 */
	final void loadLyric(String filePath) {
		Pattern p = Pattern.compile("[0-9][0-9]:[0-9][0-9]\\.[0-9][0-9]", Pattern.CASE_INSENSITIVE);
		BufferedReader br = null;
		try {
			br = new BufferedReader(new InputStreamReader(new FileInputStream(filePath), "utf-8"), 4128);
			String line;
			while ((line = br.readLine()) != null) {
				String sentence = line.substring(line.lastIndexOf("]") + 1);
				if (!sentence.trim().equals("")) {
					Matcher m = p.matcher(line);

					while (m.find()) {
						String time = m.group();
						HashMap sentenceMap = new HashMap();
						sentenceMap.put("lyric_timestamp", Util.parseDuration(time));
						sentenceMap.put("lyric_sentence", sentence);
						lyricList.add(sentenceMap);
						lyricAdapter.notifyDataSetChanged();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Stamps can appear out of order, or one sentence can carry several stamps, so rows are
		// sorted by time before lyricTimes is built from them.
		Collections.sort(lyricList, new LyricTimeComparator(this));
		lyricAdapter.notifyDataSetChanged();

		int len = lyricList.size();
		// Rebuilt from the sorted list, so index i here matches row i of the list view.
		lyricTimes = new int[len];
		for (int i = 0; i < len; i++) {
			lyricTimes[i] = Integer.parseInt(((HashMap) lyricList.get(i)).get("lyric_timestamp").toString());
		}
	}

	final void updateRepeatButton() {
		// There are three separate checks; each mode matches at most one of them, and a mode
		// matching none leaves the icon as it was.
		if (App.repeatMode == RepeatMode.OFF)
			repeatButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.repeat_off));
		if (App.repeatMode == RepeatMode.ONE)
			repeatButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.repeat_one));
		if (App.repeatMode == RepeatMode.ALL)
			repeatButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.repeat_all));
	}

	final void updatePlayButton() {
		// Shows pause while audio plays and play otherwise, including when no service is
		// registered.
		if (App.playerService != null && PlayerService.isPlaying())
			playButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.pause));
		else
			playButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.play));
	}

	/**
	 * Called on every track change and expects App.playerService to be set. It resets the time
	 * views and sets the bar maximum to the new duration, which ProgressRunnable compares against
	 * to detect the next change.
	 */
	final void updateSongInfo() {
		String[] songInfo = App.playerService.getSongInfo();
		songInfoView.setText(songInfo[0] + " - " + songInfo[1] + " - " + songInfo[2]);
		int duration = PlayerService.getDuration();
		totalTimeView.setText(Util.formatDuration(duration / 1000));
		progressBar.setMax(duration);
		progressBar.setProgress(0);
		elapsedTimeView.setText("0:00");

		// Drops the previous song's lyrics; nulling lyricTimes stops updateProgress from
		// highlighting stale rows until new lyrics load.
		lyricList.clear();
		lyricAdapter.notifyDataSetChanged();
		lyricTimes = null;

		albumImage.setImageDrawable(null);
		// The image is cleared before posting an ArtworkLoader with the new song info, so the old
		// cover is not shown for the new song.
		handler.post(new ArtworkLoader(this, songInfo));
	}

	final void updateProgress() {
		int progress = PlayerService.getCurrentPosition();
		progressBar.setProgress(progress);
		elapsedTimeView.setText(Util.formatDuration(progress / 1000));
		if (lyricTimes != null) {
			// Finds the row i whose time has been reached and whose successor has not (the last
			// row has no successor). With times {0, 5000, 9000} and position 6000, i is 1: row 0
			// is selected so one earlier line stays in view, and row 1 turns green. Before the
			// first stamp no row matches and nothing changes.
			for (int i = 0; i < lyricTimes.length; i++) {
				if (progress >= lyricTimes[i] && (i >= lyricTimes.length - 1 || progress < lyricTimes[i + 1])) {
					lyricListView.setSelection(i - 1);

					// Only rows on screen have child views; child j shows list position
					// getFirstVisiblePosition() + j, so only the current row turns green and the
					// others grey.
					for (int j = 0; j < lyricListView.getChildCount(); j++) {
						if (lyricListView.getFirstVisiblePosition() + j == i)
							((TextView) lyricListView.getChildAt(j).findViewById(R.id.lyric_sentence))
									.setTextColor(Color.GREEN);
						else
							((TextView) lyricListView.getChildAt(j).findViewById(R.id.lyric_sentence))
									.setTextColor(Color.GRAY);
					}
					break;
				}
			}
		}
	}

	/**
	 * Binds the layout views, wires the lyric adapter to the static list, creates the album and
	 * lyric folders under the download location when they are missing, and attaches every
	 * control's listener.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.player);
		setTitle(getString(R.string.app_name) + " - player ");

		lyricListView = (ListView) findViewById(R.id.lyric_list);
		lyricListView.setDivider(null);
		lyricListView.setEmptyView(findViewById(R.id.tv_empty));
		// Each row shows only the "lyric_sentence" value of its map.
		lyricAdapter = new SimpleAdapter(this, lyricList, R.layout.lyric_row, new String[] { "lyric_sentence" },
				new int[] { R.id.lyric_sentence });
		lyricListView.setAdapter(lyricAdapter);

		songInfoView = ((TextView) findViewById(R.id.tv_song_info));
		albumImage = (ImageView) findViewById(R.id.iv_song_album);
		File albumDirFile = new File(albumDir);
		if (!albumDirFile.exists()) albumDirFile.mkdirs();
		File lyricDirFile = new File(lyricDir);
		if (!lyricDirFile.exists()) lyricDirFile.mkdirs();

		totalTimeView = (TextView) findViewById(R.id.tv_total_time);
		elapsedTimeView = (TextView) findViewById(R.id.tv_elapsed_time);
		progressBar = (SeekBar) findViewById(R.id.sb_play_progress);
		repeatButton = (Button) findViewById(R.id.btn_repeat);
		shuffleButton = (Button) findViewById(R.id.btn_shuffle);
		playButton = (Button) findViewById(R.id.btn_play);

		playButton.setOnClickListener(new PlayClickListener(this));

		progressBar.setOnSeekBarChangeListener(new SeekBarListener(this));

		findViewById(R.id.btn_previous).setOnClickListener(new PreviousClickListener(this));
		findViewById(R.id.btn_next).setOnClickListener(new NextClickListener(this));
		repeatButton.setOnClickListener(new RepeatClickListener(this));
		shuffleButton.setOnClickListener(new ShuffleClickListener(this));
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The service reads this flag to decide whether to open this screen, and ProgressRunnable
		// skips progress updates while it is false.
		App.playerVisible = false;
		handler.removeCallbacks(progressRunnable);
	}

	@Override
	protected void onResume() {
		super.onResume();
		App.playerVisible = true;
		// Builds the shared song cursor on first use; without a mounted SD card the method returns
		// before scheduling any updates.
		if (App.playerCursor == null) {
			if (!Util.isSdCardMounted(PlayerActivity.this)) return;
			App.playerCursor = App.database.songTable.querySongs(3);

			if (App.playerCursor.getCount() > 0) {
				// Starts the service at row 0 with the "All Songs" path and needPlay false.
				Intent intent = new Intent(getApplicationContext(), PlayerService.class);
				intent.putExtra("bundle_play_position", 0);
				intent.putExtra("bundle_play_path", "All Songs");
				intent.putExtra("bundle_need_play", false);
				startService(intent);
			} else {
				// An empty cursor is closed and dropped, so the next resume queries again.
				App.playerCursor.close();
				App.playerCursor = null;
			}
		}

		if (progressRunnable == null) progressRunnable = new ProgressRunnable(this);
		// The progress loop starts after one second, and the buttons refresh once after 1500
		// milliseconds.
		handler.postDelayed(progressRunnable, 1000);
		handler.postDelayed(new RefreshRunnable(this), 1500);
	}
}
