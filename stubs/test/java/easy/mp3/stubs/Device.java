package easy.mp3.stubs;

import android.media.MediaPlayer;
import android.os.Environment;

import java.io.File;

import org.jaudiotagger.audio.AudioFileIO;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

/**
 * Stand-in for the device parts that Robolectric lacks and the app expects of a phone: a mounted
 * SD card with free space, and a media player that knows how long each file or stream plays.
 * Runs (tests, the start command) call setUp(); the app itself is unchanged.
 */
public final class Device {
	private Device() {}

	public static void setUp() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File sdcard = Environment.getExternalStorageDirectory();
		sdcard.mkdirs();
		// 1 GiB free in 4 KiB blocks.
		ShadowStatFs.registerStats(sdcard, 262144, 262144, 262144);
		ShadowMediaPlayer.setMediaInfoProvider(Device::mediaInfo);
	}

	/** A file plays for the length its header gives; a stream for 30 s. */
	static ShadowMediaPlayer.MediaInfo mediaInfo(DataSource source) {
		String path = source.getDataSource();
		int duration = 30000;
		try {
			File file = new File(path);
			if (file.isFile()) {
				duration = AudioFileIO.read(file).getAudioHeader().getTrackLength() * 1000;
			}
		} catch (Exception e) {
			// An unreadable file keeps the stream's default.
		}
		return new ShadowMediaPlayer.MediaInfo(duration, 0);
	}
}
