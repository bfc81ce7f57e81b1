package easy.mp3.dlv6.player;

import android.os.AsyncTask;

import easy.mp3.main.App;
import easy.mp3.main.Util;
import easy.mp3.main.XmlUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URLEncoder;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import org.apache.commons.httpclient.methods.GetMethod;

/** Fetches lyrics, saves them to a file and has the player load them*/
final class LyricsTask extends AsyncTask {
	
	final PlayerActivity activity;
	private String artist, title;
	private GetMethod connection;
	private BufferedReader reader;
	String lyricsPath;

	/** Construction. Sets title and artist.
	 * The context (activity) is opened since we need it to update the UI.
	 * @param activity PlayerActivity
	 * @param title String the song title
	 * @param artist String the artist
	 */
	public LyricsTask(PlayerActivity activity, String title, String artist) {
		super();
		this.activity = activity;
		this.title = title;
		this.artist = artist;
		// This must match the .lrc name ArtworkLoader checks, so later runs load the saved file
		// instead of fetching again.
		lyricsPath = activity.lyricDir + title + "#" + artist + "#" + ".lrc";
	}

	/**
	 * Returns the first lrclink value, or null. Errors are caught too, so a failure while reading
	 * or parsing ends with null.
	 */
	private String fetchLyricsUrl() {
		String result = null;
		try {
			// Build access url
			StringBuilder url = new StringBuilder(App.nativeLib.getLyricUrl(activity));
			// Title comes first and artist second, joined by "$$$" after encoding. This is the
			// reverse of the album lookup, which sends artist then track.
			url.append(URLEncoder.encode(title.replace("_", " "), "utf-8")).append("$$$")
			.append(URLEncoder.encode(artist.replace("_", " "), "utf-8"));
			
			// do network request
			connection = new GetMethod(url.toString());
			App.httpManager.executeMethod(connection);
			reader = new BufferedReader(new InputStreamReader(connection.getResponseBodyAsStream(), "UTF-8"), 1024);
			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) sb.append(line);
			// parse XML response and return result url to lyrics
			NodeList lyricsRef = XmlUtils.parse(sb.toString()).getElementsByTagName("lrclink");
			if (lyricsRef.getLength() > 0) result = ((Element)lyricsRef.item(0)).getFirstChild().getNodeValue();
		} catch (Exception e) {
			result = null;
		} catch (Error e) {
			// request a garbage collection after an Error
			System.gc();
			result = null;
		} finally {
			Util.closeStreams(reader, connection);
		}
		return result;
	}

	private boolean downloadLyrics(String url, String target) {
		BufferedWriter out = null;
		boolean result = false;
		try {
			// The trimmed target is used for both the check and the write, so both see the same
			// path.
			if (!isInsideDir(activity.lyricDir, target.trim())) return false;
			connection = new GetMethod(url);
			// Any status other than 200 writes no file.
			if (App.httpManager.executeMethod(connection) != 200) return false;
			reader = new BufferedReader(new InputStreamReader(connection.getResponseBodyAsStream(), "utf-8"), 4096);
			out = new BufferedWriter(new OutputStreamWriter(
					new FileOutputStream(target.trim()), "utf-8"), 4096);
			String line;
			// readLine drops line endings, and newLine writes the platform separator after every
			// line, including the last.
			while ((line = reader.readLine()) != null) {
				out.write(line);
				out.newLine();
			}
			out.flush();
			result = true;
		} catch (Exception e) {
			result = false;
		} finally {
			if (out != null) {
				try { out.close(); } catch (Exception e) { }
				// A partly written file would later pass for cached lyrics.
				if (!result) new File(target.trim()).delete();
			}
			Util.closeStreams(reader, connection);
		}
		return result;
	}

	private static boolean isInsideDir(String dir, String path) throws IOException {
		File base = new File(dir).getCanonicalFile();
		for (File f = new File(path).getCanonicalFile().getParentFile(); f != null; f = f.getParentFile())
			if (f.equals(base)) return true;
		return false;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		String url = fetchLyricsUrl();
		// Only a URL ending in .lrc after trimming is downloaded. Anything else counts as no
		// lyrics.
		if (url != null && url.trim().endsWith(".lrc")) return downloadLyrics(url.trim(), lyricsPath);
		return false;
	}

	/** Application of result = loading lyrics via UI thread*/
	@Override
	protected final void onPostExecute(Object result) {
		// Loading is deferred to a later message on the activity's handler instead of running
		// inside this callback.
		if ((Boolean) result) activity.handler.post(new LyricsReadyRunnable(this));
	}
}
