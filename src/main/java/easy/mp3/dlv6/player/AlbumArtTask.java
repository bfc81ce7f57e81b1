/*
 * Downloads cover art for one song in the background. It asks a lookup service for an XML list of
 * image URLs, picks one, and saves the image into the album directory under a title#artist#.png
 * name. On success it shows the image in the player's album view. fetchImageUrl and then
 * downloadImage run inside doInBackground, share the connection and reader fields, and close them
 * when done; the saved file is the cache ArtworkLoader checks before starting this task.
 */
package easy.mp3.dlv6.player;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import easy.mp3.main.App;
import easy.mp3.main.Util;
import easy.mp3.main.XmlUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URLEncoder;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.methods.GetMethod;

/** Looks up the album artwork url and downloads the image.*/
final class AlbumArtTask extends AsyncTask {
	private String imagePath;
	final PlayerActivity activity;
	private String artist, title;

	public AlbumArtTask(PlayerActivity activity, String title, String artist) {
		this.activity = activity;
		this.title = title;
		this.artist = artist;
		// Must match the path ArtworkLoader builds, or cached art is never found; e.g. title
		// My_Song and artist Band give albumDir + My_Song#Band#.png.
		this.imagePath = activity.albumDir + title + "#" + artist + "#" + ".png";
	}

	private GetMethod connection;
	private BufferedReader reader;

	private String fetchImageUrl() {
		String result = null;
		try {
			StringBuilder url = new StringBuilder(App.nativeLib.getAlbumUrl(activity));
			// Underscores become spaces again before encoding, undoing the replacement made by
			// ArtworkLoader.
			url.append(URLEncoder.encode(artist.replace("_", " "), "utf-8")).append("&track=")
			.append(URLEncoder.encode(title.replace("_", " "), "utf-8"));
			
			connection = new GetMethod(url.toString());
			
			App.httpManager.executeMethod(connection);
			reader = new BufferedReader(new InputStreamReader(connection.getResponseBodyAsStream(), "utf-8"), 4096);
			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			NodeList images = XmlUtils.parse(sb.toString()).getElementsByTagName("image");
			if (images.getLength() > 0) {
				int count = images.getLength();
				Element el;
				// With more than three images the third is taken, otherwise the last; five images
				// give item(2), two give item(1).
				if (count > 3)
					el = (Element)images.item(2);
				else
					el = (Element)images.item(count - 1);
				result = el.getFirstChild().getNodeValue();
			}
		} catch (Exception e) {
			// Any network or parse failure yields null, which makes doInBackground report false.
			result = null;
		} finally {
			Util.closeStreams(reader, connection);
		}
		return result;
	}

	private boolean downloadImage(String url) {
		boolean result = false;
		BufferedInputStream in = null;
		BufferedOutputStream out = null;
		try {
			// Refuses to write unless the canonical file lands inside albumDir, so a title or
			// artist holding '..' or separators cannot place it elsewhere.
			if (!isInsideDir(activity.albumDir, imagePath))
				return false;
			connection = new GetMethod(url);
			
			App.httpManager.executeMethod(connection);
			Header contentType = connection.getResponseHeader("Content-Type");
			// A missing Content-Type is accepted; only a declared non-image type stops the
			// download.
			if (contentType != null && !contentType.getValue().trim().startsWith("image/"))
				return false;
			
			in = new BufferedInputStream(connection.getResponseBodyAsStream(), 4096);
			out = new BufferedOutputStream(new FileOutputStream(imagePath));
			int len;
			byte[] buffer = new byte[4096];
			while ((len = in.read(buffer)) > 0)
				out.write(buffer, 0, len);
			result = true;
		} catch (Exception e) {
			result = false;
		} finally {
			// flush and close streams
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
				}
				// A partly written image would later pass for cached artwork.
				if (!result) new File(imagePath).delete();
			}
			Util.closeStreams(reader, connection);
		}
		return result;
	}

	private static boolean isInsideDir(String dir, String path) throws IOException {
		File base = new File(dir).getCanonicalFile();
		// Walks the canonical parent chain upward; e.g. albumDir /a with path /a/x/../../b.png
		// resolves to /b.png, whose parents never equal /a.
		for (File f = new File(path).getCanonicalFile().getParentFile(); f != null; f = f.getParentFile())
			if (f.equals(base))
				return true;
		return false;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		String url = fetchImageUrl();
		if (url != null)
			return downloadImage(url);
		return false;
	}

	@Override
	protected final void onPostExecute(Object result) {
		// Runs on the UI thread. Drawable.createFromPath gives null for an undecodable file, and a
		// caught Error also leaves null, which clears the view.
		if ((Boolean) result) {
			Drawable drawable = null;
			try {
				drawable = Drawable.createFromPath(imagePath);
			} catch (Error e) {
				
			}
			activity.albumImage.setImageDrawable(drawable);
		}
	}
}
