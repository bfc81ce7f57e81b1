/*
 * Every key or touch event ends in setMarker, which clamps the time and redraws both markers
 * through showMarkers. startMs and endMs are the state that setMarker, showMarkers and save all
 * read. A drag needs touchStart before touchMove, because each move is measured from the x and
 * time that touchStart stores. A failed open finishes the activity before any view exists, so
 * nothing else may run in that case.
 */
package easy.mp3.dlv6.editor;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import easy.mp3.dlv6.editor.formats.AudioEditor;
import easy.mp3.main.App;
import easy.mp3.main.R;
import easy.mp3.main.Util;

import java.io.File;
import java.io.IOException;

/**
 * The edit screen: the file from the intent's data is opened with AudioEditor, a start and an end
 * marker pick the range (in ms, the start never after the end) and Save cuts it into a new file
 * of the same format under the download location's ringtones folder, then lets the user give it
 * to a contact.
 */
public class RingdroidEditActivity extends Activity implements MarkerListener {
	/** One D-pad step; MarkerView's delta multiplies it while the key is held. */
	static final int STEP_MS = 100;

	File file;
	AudioEditor editor;
	/**
	 * Length of the opened audio in ms, read once from the editor. It is the end marker's upper
	 * limit and the total weight of both spacers in a row.
	 */
	int duration;
	int startMs;
	int endMs;
	MarkerView startMarker;
	MarkerView endMarker;
	TextView startText;
	TextView endText;
	/** The marker that last took focus; a touch drags it from where it was at touchStart. */
	MarkerView focusedMarker;
	/**
	 * Raw screen x and marker time at the start of a drag. touchMove measures from these two
	 * values.
	 */
	float touchX;
	int touchMs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		file = new File(getIntent().getData().getPath());
		setTitle(file.getName());
		// A failed open, whether by exception or by a null result, shows a message and ends the
		// screen before setContentView runs.
		try {
			editor = AudioEditor.open(file.getPath(), null);
		} catch (IOException e) {
			editor = null;
		}
		if (editor == null) {
			Toast.makeText(this, R.string.editor_open_failed, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		setContentView(R.layout.ringtone_edit);
		duration = editor.getDuration();
		startMs = 0;
		// The range starts as the whole file, so pressing Save without moving a marker keeps all
		// of it.
		endMs = duration;
		((TextView) findViewById(R.id.tv_duration)).setText(getString(R.string.editor_duration,
				Util.formatDuration(duration / 1000)));
		startText = (TextView) findViewById(R.id.tv_start);
		endText = (TextView) findViewById(R.id.tv_end);
		startMarker = (MarkerView) findViewById(R.id.marker_start);
		endMarker = (MarkerView) findViewById(R.id.marker_end);
		startMarker.setListener(this);
		endMarker.setListener(this);
		// touchStart reads focusedMarker's time, so it needs a value before any marker has taken
		// focus.
		focusedMarker = startMarker;
		findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				save();
			}
		});
		showMarkers();
	}

	/** Moves a marker to ms, kept within 0..end for the start and start..duration for the end. */
	void setMarker(MarkerView marker, int ms) {
		if (marker == startMarker) {
			// Example with endMs 5000: ms -300 becomes 0 and ms 7000 becomes 5000, so the start
			// can reach the end but never pass it.
			startMs = Math.max(0, Math.min(ms, endMs));
		} else {
			// Example with startMs 2000 and duration 30000: ms 1500 becomes 2000 and ms 31000
			// becomes 30000.
			endMs = Math.min(duration, Math.max(ms, startMs));
		}
		showMarkers();
	}

	int markerMs(MarkerView marker) {
		return marker == startMarker ? startMs : endMs;
	}

	/**
	 * Each marker sits between two spacers of its row whose weights are the time before and after
	 * it, so its place along the row follows its time.
	 */
	void showMarkers() {
		startText.setText(getString(R.string.editor_start, Util.formatDuration(startMs / 1000)));
		endText.setText(getString(R.string.editor_end, Util.formatDuration(endMs / 1000)));
		place(startMarker, startMs);
		place(endMarker, endMs);
	}

	/**
	 * Uses children 0 and 2 of the marker's row as the spacers, so the layout must put the marker
	 * between them. With duration 30000 and ms 7500 the weights are 7500 and 22500, which puts the
	 * marker a quarter of the free width along.
	 */
	private void place(MarkerView marker, int ms) {
		ViewGroup row = (ViewGroup) marker.getParent();
		((LinearLayout.LayoutParams) row.getChildAt(0).getLayoutParams()).weight = ms;
		((LinearLayout.LayoutParams) row.getChildAt(2).getLayoutParams()).weight = duration - ms;
		// Changing the weights on the existing LayoutParams does not lay the row out again by
		// itself, so a new layout is requested.
		row.requestLayout();
	}

	void save() {
		// Example: song.mp3 cut from 1000 to 5000 ms is written as ringtones/song_1000-5000.mp3,
		// so different ranges of one song get different files. The extension is kept so the copy
		// stays in the same format.
		File dir = new File(App.downloadLocation + "ringtones/");
		// The mkdirs result is not checked. A folder that is missing anyway shows up as the
		// IOException from process.
		dir.mkdirs();
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		File dest = new File(dir, name.substring(0, dot) + "_" + startMs + "-" + endMs + name.substring(dot));
		try {
			editor.process(dest, startMs, endMs);
		} catch (IOException e) {
			// On failure the screen stays open with its range unchanged, so the user can try
			// again.
			Toast.makeText(this, R.string.editor_save_failed, Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(this, ChooseContactActivity.class);
		intent.setData(Uri.fromFile(dest));
		startActivity(intent);
	}

	public void markerFocus(MarkerView marker) {
		focusedMarker = marker;
	}

	public void moveLeft(MarkerView marker, int delta) {
		// delta counts the steps of the held key, so a delta of 3 moves the marker 300 ms to the
		// left. setMarker clamps the result.
		setMarker(marker, markerMs(marker) - delta * STEP_MS);
	}

	public void moveRight(MarkerView marker, int delta) {
		setMarker(marker, markerMs(marker) + delta * STEP_MS);
	}

	public void keyReleased() {
		// Every step has already been shown.
	}

	public void touchStart(float x) {
		touchX = x;
		// Every touchMove is computed from this starting point rather than from the last move, so
		// rounding in one move never carries into the next.
		touchMs = markerMs(focusedMarker);
	}

	/** The whole width the marker can travel along its row stands for the whole duration. */
	public void touchMove(MarkerView marker, float x) {
		// Example: a 600 px row with a 40 px marker leaves 560 px. Over a 56000 ms file, a 10 px
		// drag moves the marker 1000 ms from where touchStart found it.
		int width = ((View) marker.getParent()).getWidth() - marker.getWidth();
		// A row that has not been laid out yet has no width. Skipping it avoids dividing by zero.
		if (width > 0) {
			setMarker(marker, touchMs + (int) ((x - touchX) * duration / width));
		}
	}

	public void touchEnd(MarkerView marker) {
		// The marker stays where the last move put it.
	}
}
