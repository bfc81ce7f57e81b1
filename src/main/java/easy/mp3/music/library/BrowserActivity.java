package easy.mp3.music.library;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import easy.mp3.main.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Allows the user to browse for content
 */
public class BrowserActivity extends Activity {

	/*
	 * View components, always useful to have references to for minimal
	 * findViewById calls
	 */
	ListView fileList;

	/* For holding data-adapter specific objects */
	SimpleAdapter fileAdapter;

	/**
	 * The adapter holds this list, so it has to be changed in place rather than replaced.
	 */
	List files = new ArrayList();

	File currentDirectory = new File(Environment
			.getExternalStorageDirectory().getAbsolutePath());

	private static Double roundTo2Decimals(double val) {
		final double precision = Math.pow(10, 2);

		// Rounds half up to two decimals. For example, 1,500,000 bytes gives 1.43051 MiB, then
		// floor(143.05 + 0.5) / 100 = 1.43.
		return Math.floor(val * precision + 0.5) / precision;
	}

	static String formatSize(long bytes) {
		// Thresholds are binary: 1048576 = 1024 * 1024. Values come out as Double text, e.g.
		// "1.5K" or "2.0M", and anything under 1024 stays as raw bytes, e.g. "512B".
		if (bytes >= 1048576) {
			return roundTo2Decimals((double) bytes / 1048576) + "M";
		} else if (bytes < 1048576 && bytes >= 1024) {
			return roundTo2Decimals((double) bytes / 1024) + "K";
		} else {
			return bytes + "B";
		}
	}

	static String formatDate(long millis) {
		// Uses the default locale and time zone, and a new formatter is built on every call.
		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yy HH:mm");

		return sdf.format(new Date(millis));
	}

	final void navigateTo(File path) {
		// Anything that is not a directory is ignored and leaves currentDirectory unchanged.
		if (path.isDirectory()) {
			currentDirectory = path;

			// Posting defers the load until the current callback on this thread has returned.
			new Handler().post(new FolderLoader(this));
		}
	}

	/*
	 * Main view initialiser
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		/* Inflate the layout */
		setContentView(R.layout.browse_sdcard);

		/* Set the main title to include the app name */
		setTitle(getString(R.string.app_name) + " - Import");

		fileList = (ListView) findViewById(R.id.lv_file);
		fileList.setItemsCanFocus(false);
		fileList.setFastScrollEnabled(true);

		/*
		 * Create an adapter to render the files within ListView
		 */
		this.fileAdapter = new SimpleAdapter(this, files, R.layout.file_row,
				new String[] { "key_file_icon", "key_file_name",
						"key_file_size", "key_file_last_modified" }, new int[] {
						R.id.file_icon, R.id.file_name, R.id.file_size,
						R.id.file_last_modified });

		this.fileAdapter.setViewBinder(new BrowserIconBinder(this));
		fileList.setAdapter(this.fileAdapter);
		fileList.setOnItemClickListener(new BrowserItemClickListener(this));

		/* Attach the import button listener */
		findViewById(R.id.btn_import)
				.setOnClickListener(new ScanClickListener(this));
		/* Attach the back button listener */
		findViewById(R.id.btn_back)
				.setOnClickListener(new ParentFolderClickListener(this));

		Toast.makeText(this, R.string.toast_import_prompt, Toast.LENGTH_LONG)
				.show();
	}

	@Override
	protected void onResume() {
		// This is also the first load after onCreate, which never fills the list itself.
		super.onResume();

		/*
		 * If the Activity is re-entering the foreground, we should re-navigate
		 * to the previous directory we were viewing.
		 */
		navigateTo(currentDirectory);
	}
}
