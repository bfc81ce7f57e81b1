package easy.mp3.stubs;

import android.os.Environment;

import easy.mp3.main.App;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;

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
		// A phone's SD card ignores case, and the app keeps its paths lowercased: the card here
		// is a folder whose path is lowercase already.
		String old = Environment.getExternalStorageDirectory().getAbsolutePath();
		File sdcard;
		try {
			// Each setUp call makes a new empty folder, so files from an earlier call are not on
			// the new card.
			sdcard = Files.createTempDirectory("sdcard").toFile();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		ShadowEnvironment.setExternalStorageDirectory(sdcard.toPath());
		// The app read its default download folder before the card was put in.
		if (App.downloadLocation != null && App.downloadLocation.startsWith(old)) {
			App.downloadLocation = sdcard.getAbsolutePath() + App.downloadLocation.substring(old.length());
		}
		// 1 GiB free in 4 KiB blocks.
		ShadowStatFs.registerStats(sdcard, 262144, 262144, 262144);
		ShadowMediaPlayer.setMediaInfoProvider(Device::mediaInfo);
	}

	/** A file plays for the length its header gives; a stream for 30 s. */
	static ShadowMediaPlayer.MediaInfo mediaInfo(DataSource source) {
		int duration = 30000;
		try {
			// DataSource keeps the path or address in a private field only.
			Field field = DataSource.class.getDeclaredField("dataSource");
			field.setAccessible(true);
			File file = new File((String) field.get(source));
			if (file.isFile()) {
				duration = AudioFileIO.read(file).getAudioHeader().getTrackLength() * 1000;
			}
		} catch (Exception e) {
			// An unreadable file keeps the stream's default.
		}
		return new ShadowMediaPlayer.MediaInfo(duration, 0);
	}
}
