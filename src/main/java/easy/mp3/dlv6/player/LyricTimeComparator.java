/*
 * Orders lyric row maps by ascending "lyric_timestamp" value, so loadLyric can sort lines into
 * time order.
 */
package easy.mp3.dlv6.player;

import java.util.Comparator;
import java.util.HashMap;

final class LyricTimeComparator implements Comparator {
	final PlayerActivity activity;

	LyricTimeComparator(PlayerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final int compare(Object first, Object second) {
		HashMap firstHM = (HashMap) first;
		HashMap secondHM = (HashMap) second;
		int firstVal = Integer.parseInt(firstHM.get("lyric_timestamp").toString());
		int secondVal = Integer.parseInt(secondHM.get("lyric_timestamp").toString());
		// Negative when the first row is earlier; for example, 1200 and 3400 give -2200.
		return firstVal - secondVal;
	}
}
