/*
 * Binds each download row itself instead of using SimpleCursorAdapter's column mapping. getView
 * reuses a row view and its DownloadRowViews tag, moves the cursor to the position, and fills in
 * names, a progress bar and a status label. The label text and color come from the status column,
 * which is not in the from list DownloadActivity passes.
 */
package easy.mp3.dlv6.download;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import easy.mp3.main.R;

public final class DownloadCursorAdapter extends SimpleCursorAdapter {

	public final View getView(int position, View convertView, ViewGroup parent) {
		DownloadRowViews holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.download_row, null);
			holder = new DownloadRowViews();
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_song_name);
			holder.artistView = (TextView) convertView.findViewById(R.id.tv_artist_name);
			holder.albumView = (TextView) convertView.findViewById(R.id.tv_album_name);
			holder.percentView = (TextView) convertView.findViewById(R.id.tv_download_percent);
			holder.progressBar = (ProgressBar) convertView.findViewById(R.id.pb_download_progress);
			convertView.setTag(holder);
		} else {
			holder = (DownloadRowViews) convertView.getTag();
		}
		// size, progress and status are read as strings and parsed with Integer.parseInt, which
		// throws NumberFormatException on null or non-numeric text.
		cursor.moveToPosition(position);
		holder.nameView.setText(cursor.getString(cursor.getColumnIndex("songname")));
		holder.artistView.setText(cursor.getString(cursor.getColumnIndex("artistname")));
		holder.albumView.setText(cursor.getString(cursor.getColumnIndex("albumname")));
		int size = Integer.parseInt(cursor.getString(cursor.getColumnIndex("size")));
		int progress = Integer.parseInt(cursor.getString(cursor.getColumnIndex("progress")));
		holder.progressBar.setMax(size);
		holder.progressBar.setProgress(progress);
		int status = Integer.parseInt(cursor.getString(cursor.getColumnIndex("status")));
		if (status == 20) {
			// Example: progress 1310720 of size 5242880 gives 0.25 * 100 = 25, shown as "25%". The
			// int cast truncates, so 99.9 shows as 99%.
			holder.percentView.setText((int) ((double) progress / (double) size * 100.0D) + "%");
			holder.percentView.setTextColor(statusColors[0]);
		} else if (status == 21) {
			holder.percentView.setText("Paused");
			holder.percentView.setTextColor(statusColors[1]);
		} else if (status == 22) {
			holder.percentView.setText("Completed");
			holder.percentView.setTextColor(statusColors[0]);
		} else if (status == 23) {
			holder.percentView.setText("Failed");
			holder.percentView.setTextColor(statusColors[2]);
		} else if (status == 24) {
			holder.percentView.setText("Queued");
			holder.percentView.setTextColor(statusColors[3]);
		}
		return convertView;
	}

	public DownloadCursorAdapter(Context context, Cursor cursor, String[] from, int[] to) {
		super(context, R.layout.download_row, cursor, from, to);
		this.cursor = cursor;
		inflater = LayoutInflater.from(context);
		Resources resources = context.getResources();
		// Index 0 green is used for downloading and completed, 1 golden for paused, 2 red for
		// failed and 3 cyan for queued.
		statusColors = (new int[] {
				resources.getColor(R.color.green),
				resources.getColor(R.color.golden),
				resources.getColor(R.color.red),
				resources.getColor(R.color.cyan)
		});
	}

	private Cursor cursor;
	private LayoutInflater inflater;
	private int statusColors[];
}
