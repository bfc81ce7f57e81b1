/*
 * Reads and writes audio tags with jaudiotagger. readSongInfo builds the six strings the importer
 * stores, in the order title, artist, album, folder, genre and length, and normalizes genre tags
 * against the genres_array resource. describeSong formats a multi-line info text from the given
 * tag values plus the file's header data, returning whatever was built before any failure.
 */
package easy.mp3.main;

import android.content.Context;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.AudioHeader;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

public final class MetadataReader {
	Context context;

	public MetadataReader(Context context) {
		this.context = context;
	}

	/**
	 * Writes the four tag fields and calls f.commit(). Every Exception and Error is swallowed, so the
	 * caller gets no signal on failure.
	 */
	public static void writeTags(String path, String title, String artist, String album, String genre) {
		try {
			AudioFile f = AudioFileIO.read(new File(path));

			Tag tag = f.getTag();

			tag.setField(FieldKey.TITLE, title);
			tag.setField(FieldKey.ARTIST, artist);
			tag.setField(FieldKey.ALBUM, album);
			tag.setField(FieldKey.GENRE, genre);

			f.commit();

		} catch (Exception ignored) {
		} catch (Error ignored) {
		}
	}

	/**
	 * Title, artist, album and genre are echoed from the arguments rather than read from the
	 * file's tag.
	 */
	public static String describeSong(String path, String title, String artist, String album, String genre) {
		StringBuffer sb = new StringBuffer();
		try {
			File file = new File(path);

			AudioFile f = AudioFileIO.read(file);

			AudioHeader header = f.getAudioHeader();

			sb.append("Title: ").append(title).append("\n");
			sb.append("Artist: ").append(artist).append("\n");
			sb.append("Album: ").append(album).append("\n");
			// header.getTrackLength() is taken as seconds, e.g. 185 gives "3:05".
			sb.append("Length: ").append(Util.formatDuration(header.getTrackLength())).append("\n");
			sb.append("Size: ").append(file.length()).append(" bytes\n");
			sb.append("BitRate: ").append(header.getBitRate()).append(" kbps\n");
			sb.append("SampleRate: ").append(header.getSampleRate()).append("\n");
			sb.append("Channels: ").append(header.getChannels()).append("\n");
			sb.append("Genre: ").append(genre).append("\n");
			sb.append("Location: ").append(path).append("\n");
		} catch (Exception ignored) {
		}

		return sb.toString();
	}

	public final String[] readSongInfo(File file) {
		if (!file.exists())
			return null;

		// Each field starts empty, so the defaults in finally can detect the ones that were never
		// set.
		String[] song = new String[] { "", "", "", "", "", "" };
		String path = null;
		try {
			// Set first inside try, so that finally still has the path when reading the audio
			// fails.
			path = file.getAbsolutePath().toLowerCase();

			AudioFile f = AudioFileIO.read(file);

			song[5] = Util.formatDuration(f.getAudioHeader().getTrackLength());

			Tag tag = f.getTag();
			if (tag != null) {
				// Whenever the name yields a part, finally overwrites this title with the first
				// '#'-separated part of the file name; artist and album are overwritten only when
				// the name has a second or third part.
				song[0] = tag.getFirst(FieldKey.TITLE).trim().toLowerCase();
				song[1] = tag.getFirst(FieldKey.ARTIST).trim().toLowerCase();
				song[2] = tag.getFirst(FieldKey.ALBUM).trim().toLowerCase();
				song[4] = tag.getFirst(FieldKey.GENRE).trim().toLowerCase();
			}

			String[] genres = context.getResources().getStringArray(R.array.genres_array);

			// The first run of one to three digits is taken as a numeric genre id, e.g. "(17)"
			// gives 17; digits inside a name such as "top 40" are read as an id too.
			Pattern p = Pattern.compile("[0-9]{1,3}");
			if (!song[4].equals("")) {
				Matcher m = p.matcher(song[4]);

				int genreId = -1;
				if (m.find()) {
					genreId = Integer.parseInt(m.group());
				}

				// Ids 0 to 125 index the resource array directly; a larger id, e.g. 200, falls
				// through to the name check, as do tags with no digits.
				if (genreId >= 0 && genreId <= 125) {
					song[4] = genres[genreId];
				} else {
					boolean hasGenreName = false;
					for (int i = 0; i < genres.length; i++) {
						// Runs of spaces are collapsed only for the comparison; a matching tag
						// keeps its original spacing.
						if (song[4].replaceAll(" +", " ").equals(genres[i])) {
							hasGenreName = true;
							break;
						}
					}

					if (!hasGenreName) {
						// An unmatched or empty genre falls back to the array entry at index 126.
						song[4] = genres[126];
					}

				}
			} else {
				song[4] = genres[126];
			}

		} catch (Exception ignored) {
		} catch (Error ignored) {
		} finally {
			// Always runs: folder and "title#artist#album" parts come from the file name
			int slashPos = path.lastIndexOf("/");
			// The path is absolute, so it contains a '/'; the folder is everything before the last
			// one, e.g. "/sdcard/music/a#b.mp3" gives "/sdcard/music".
			song[3] = path.substring(0, slashPos).toLowerCase();
			// Drops the last four characters, the ".mp3" or ".m4a", and turns underscore runs into
			// spaces, e.g. "a_b#c.mp3" becomes "a b#c".
			String plainSong = path.substring(slashPos + 1, path.length() - 4).replaceAll("_+", " ");
			String[] nameParts = plainSong.split("#");
			if (nameParts.length > 0)
				song[0] = nameParts[0].trim();
			if (nameParts.length > 1)
				song[1] = nameParts[1].trim();
			if (nameParts.length > 2)
				song[2] = nameParts[2].trim();

			// Empty fields get defaults, so a file with no tags whose name has no '#' gets its
			// title from the name, "unknown" artist and album, and length "3:00".
			if (song[1].equals(""))
				song[1] = "unknown";
			if (song[2].equals(""))
				song[2] = "unknown";
			if (song[4].equals(""))
				song[4] = "unknown";
			if (song[5].equals(""))
				song[5] = "3:00";
		}

		return song;
	}
}
