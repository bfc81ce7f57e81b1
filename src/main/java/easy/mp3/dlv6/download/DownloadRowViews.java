/*
 * Holds one download row's child views. The row keeps it as its tag so getView skips findViewById
 * on reuse.
 */
package easy.mp3.dlv6.download;

import android.widget.ProgressBar;
import android.widget.TextView;

final class DownloadRowViews {

	TextView nameView;
	TextView artistView;
	TextView albumView;
	TextView percentView;
	ProgressBar progressBar;
	DownloadRowViews() {}
}
