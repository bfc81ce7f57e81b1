package easy.mp3.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import easy.mp3.main.App;
import easy.mp3.stubs.Catalogue.Song;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for every remote service the app calls (../shared/SERVICES.md): the eight search
 * engines (gk, se, mx, wk, db, ss, gg, gs), the gk charts, the song pages and their download
 * mirrors (dl1, dl2), the ss stream hosts, lyrics (lrc), artwork (art), the licence server and the
 * update page. It listens on 127.0.0.1 only and is the app's HTTP proxy, so requests arrive with
 * absolute URIs and are told apart by host and path. Every answer is computed from the request
 * and the catalogue (Catalogue, stubs/catalogue.txt).
 *
 * The files are made from the catalogue: MP3 files for every engine but gk; the gk engine's song
 * pages (search engine 0: the charts and searchHashList) link M4A files (MP4, one silent AAC-LC
 * track of the song's seconds, MP4 tags), as the app saves that engine's songs as .m4a. Their
 * links still end in .mp3, as Mp3LinkFilter takes only those, under /m4a/ instead of /files/.
 * Files are served with Content-Length and Range, MP3 as audio/mpeg, M4A as
 * application/octet-stream.
 *
 * The update page offers the values of the system properties stubs.update.newPackage (default
 * the app's own easy.mp3.dlv6), stubs.update.recomPackage and stubs.update.recomDesc, read on
 * each request.
 */
public final class StandInServer {
	/** Value of g_m.getGkHashSuffix: gk song keys are md5(hash + this). */
	static final String GK_HASH_SUFFIX = "stand-in-suffix";
	/** Value of g_m.getSsCookie: the ss stream hosts need it in the Cookie header. */
	static final String SS_COOKIE = "ss_uin=10001; ss_key=stand-in";
	static final String SS_REFER = "http://ss.example/";

	private static final String[][] PROPERTIES = {
		{ "getGkSearchUrl", "http://gk.example/search?keyword=" }, { "getGkSongUrl", "http://gk.example/song?hash=" },
		{ "getGkHashSuffix", GK_HASH_SUFFIX }, { "getGkChartUrl", "http://gk.example/chart?id=" },
		{ "getSeSearchUrl", "http://se.example/search?q=" }, { "getSeSongUrl", "http://se.example/song?id=" },
		{ "getMxSearchUrl", "http://mx.example/search?q=" },
		{ "getWkSearchUrl", "http://wk.example/search?type=song" }, { "getWkSongUrl", "http://wk.example/song?id=" },
		{ "getDbSearchUrl", "http://db.example/search?query=" }, { "getDbSongUrl", "http://db.example/song?id=" },
		{ "getSsSearchUrl", "http://ss.example/search?w=" }, { "getSsSongUrl", ".ss.example/mp3/" },
		{ "getSsCookie", SS_COOKIE }, { "getSsRefer", SS_REFER },
		{ "getGgSearchUrl", "http://gg.example/search?q=" }, { "getGgSongUrl", "http://gg.example/song?id=" },
		{ "getGsSearchUrl", "http://gs.example" }, { "getLyricUrl", "http://lrc.example/search?q=" },
		{ "getAlbumUrl", "http://art.example/track?artist=" }, { "getVerifyUrl", "http://license.example/verify?user=" } };

	private static final Charset GBK = Charset.forName("GBK");
	/**
	 * Counted per lower-cased host before any dispatch, so 404s and 500s count too; the counts
	 * live as long as the JVM.
	 */
	private static final Map<String, AtomicInteger> HITS = new ConcurrentHashMap<>();
	private static HttpServer server;

	/** Starts the server once, sets the g_m.* properties and the app's proxy; returns the port. */
	public static synchronized int start() {
		if (server == null) {
			try {
				server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			server.createContext("/", StandInServer::handle);
			server.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "stand-in-services");
				t.setDaemon(true);
				return t;
			}));
			// The dispatcher thread takes the daemon flag of the thread that starts it, so the
			// server never keeps a JVM alive.
			Thread starter = new Thread(server::start);
			starter.setDaemon(true);
			starter.start();
			try {
				starter.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		// Set on every call, also when the server already runs, so a later call restores them.
		for (String[] p : PROPERTIES)
			System.setProperty("g_m." + p[0], p[1]);
		int port = server.getAddress().getPort();
		App.httpManager.getHostConfiguration().setProxy("127.0.0.1", port);
		return port;
	}

	/** How many requests reached the host, e.g. "lrc.example". */
	public static int hits(String host) {
		AtomicInteger n = HITS.get(host);
		return n == null ? 0 : n.get();
	}

	/** One answer: status, content type, body. */
	private static final class Reply {
		final int status;
		final String type;
		final byte[] body;

		Reply(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}
	}

	private static Reply text(int status, String type, String body) {
		return new Reply(status, type + "; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
	}

	private static Reply ok(String type, String body) {
		return text(200, type, body);
	}

	private static final Reply NOT_FOUND = text(404, "text/plain", "not found\n");
	private static final Reply FORBIDDEN = text(403, "text/plain", "forbidden\n");

	/** A GBK body: characters GBK lacks are written as &#N; (HTML) or \\uXXXX (JSON). */
	private static Reply gbk(String type, String body, boolean json) {
		CharsetEncoder enc = GBK.newEncoder();
		StringBuilder b = new StringBuilder();
		for (char c : body.toCharArray())
			b.append(enc.canEncode(c) ? String.valueOf(c) : json ? String.format("\\u%04x", (int) c) : "&#" + (int) c + ";");
		return new Reply(200, type + "; charset=GBK", b.toString().getBytes(GBK));
	}

	private static void handle(HttpExchange ex) throws IOException {
		try {
			URI uri = ex.getRequestURI();
			// A request not in proxy form has no host in its URI, so the Host header is used
			// without its port; a missing header becomes the text null.
			String host = uri.getHost() != null ? uri.getHost() : String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
			host = host.toLowerCase();
			HITS.computeIfAbsent(host, h -> new AtomicInteger()).incrementAndGet();
			String path = uri.getRawPath() == null ? "/" : uri.getRawPath();
			// Only gs.example queries are decoded as GBK, the charset its pages use.
			Map<String, String> q = query(uri.getRawQuery(), host.equals("gs.example") ? GBK : StandardCharsets.UTF_8);
			send(ex, answer(ex, host, path, q));
		} catch (RuntimeException e) {
			send(ex, text(500, "text/plain", e + "\n"));
		} finally {
			ex.close();
		}
	}

	private static Map<String, String> query(String raw, Charset cs) {
		Map<String, String> q = new HashMap<>();
		if (raw != null)
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				try {
					// A pair without '=' or whose value fails to decode maps to an empty value; a
					// repeated name keeps its last value.
					q.put(pair.substring(0, eq < 0 ? pair.length() : eq), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), cs.name()));
				} catch (Exception e) {
					q.put(pair.substring(0, eq < 0 ? pair.length() : eq), "");
				}
			}
		return q;
	}

	private static final Pattern FILE = Pattern.compile("/files/(\\d+)(\\.mp3|/.*\\.mp3)");
	private static final Pattern M4A = Pattern.compile("/m4a/(\\d+)\\.mp3");
	private static final Pattern STREAM_HOST = Pattern.compile("stream(\\d+)\\.ss\\.example");
	private static final Pattern STREAM = Pattern.compile("/mp3/(\\d+)\\.mp3");

	private static Reply file(Song s) {
		return s == null ? NOT_FOUND : new Reply(200, "audio/mpeg", Catalogue.mp3(s));
	}

	/** The ss engine's stream server number of a song. */
	private static int server(Song s) {
		return s.id % 5 + 1;
	}

	private static Reply answer(HttpExchange ex, String host, String path, Map<String, String> q) {
		// The first of these names present wins; with none the keyword is empty, which
		// Catalogue.search matches against every song.
		String kw = q.getOrDefault("keyword", q.getOrDefault("q", q.getOrDefault("key", q.getOrDefault("query", q.getOrDefault("w", "")))));
		Matcher m = FILE.matcher(path);
		if ((host.equals("dl1.example") || host.equals("dl2.example") || host.equals("mx.example")) && m.matches())
			return file(Catalogue.byId(m.group(1)));
		m = M4A.matcher(path);
		if ((host.equals("dl1.example") || host.equals("dl2.example")) && m.matches()) {
			Song s = Catalogue.byId(m.group(1));
			return s == null ? NOT_FOUND : new Reply(200, "application/octet-stream", Catalogue.m4a(s));
		}
		Matcher h = STREAM_HOST.matcher(host);
		m = STREAM.matcher(path);
		if (h.matches() && m.matches()) {
			// Song 7 is /mp3/30000007.mp3 and only stream13 serves it: 7 % 5 + 1 = 3, plus 10.
			Song s = Catalogue.byId(String.valueOf(Long.parseLong(m.group(1)) - 30000000));
			if (s == null || Integer.parseInt(h.group(1)) != server(s) + 10)
				return NOT_FOUND;
			String cookie = ex.getRequestHeaders().getFirst("Cookie");
			if (cookie == null || !cookie.contains(SS_COOKIE) || !SS_REFER.equals(ex.getRequestHeaders().getFirst("Referer")))
				return FORBIDDEN;
			return file(s);
		}
		switch (host + path) {
		case "gk.example/search":
			return gkSearch(Catalogue.search(urlDecode(kw), q.getOrDefault("page", "1")));
		case "gk.example/chart":
			return gkChart(Catalogue.chart(q.getOrDefault("id", "")));
		case "gk.example/song":
			// The key is checked against md5 of the hash exactly as sent, while the song lookup
			// ignores the hash's case.
			if (!Catalogue.md5(q.getOrDefault("hash", "") + GK_HASH_SUFFIX).equalsIgnoreCase(q.getOrDefault("key", "")))
				return FORBIDDEN;
			return songPage(Catalogue.byHash(q.getOrDefault("hash", "")), "m4a");
		case "gg.example/song":
			if (!Catalogue.md5("YOUR_API_SECRET" + "productID" + q.getOrDefault("id", "")).equalsIgnoreCase(q.getOrDefault("api_sig", "")))
				return FORBIDDEN;
			return songPage(Catalogue.byId(q.getOrDefault("id", "")), "files");
		case "se.example/song":
		case "wk.example/song":
		case "db.example/song":
		case "gs.example/song":
			return songPage(Catalogue.byId(q.getOrDefault("id", "")), "files");
		case "se.example/search":
			return seSearch(Catalogue.search(kw, q.getOrDefault("page", "1")));
		case "mx.example/search":
			return mxSearch(Catalogue.search(kw, q.getOrDefault("page", "1")));
		case "wk.example/search":
			return wkSearch(Catalogue.search(kw, q.getOrDefault("pn", "1")));
		case "db.example/search":
			return dbSearch(Catalogue.search(kw, q.getOrDefault("page_no", "1")), kw);
		case "ss.example/search":
			return ssSearch(Catalogue.search(kw, q.getOrDefault("p", "1")));
		case "gg.example/search":
			return ggSearch(Catalogue.search(kw, q.getOrDefault("pages", "1")));
		case "gs.example/music.so":
			return gsSearch(Catalogue.search(kw, q.getOrDefault("page", "1")));
		case "lrc.example/search":
			return lyrics(kw);
		case "art.example/track":
			return artwork(Catalogue.byName(q.getOrDefault("track", ""), q.getOrDefault("artist", "")));
		case "license.example/verify":
			return ok("text/plain", "0"); // the licence stand-in refuses every licence
		case "updates.example/comm/appinfo.html":
			return updatePage();
		}
		m = Pattern.compile("/lrc/(\\d+)\\.lrc").matcher(path);
		if (host.equals("lrc.example") && m.matches() && Catalogue.byId(m.group(1)) != null)
			return ok("text/plain", Catalogue.lrc(Catalogue.byId(m.group(1))));
		m = Pattern.compile("/img/(\\d+)_(\\d{1,3})\\.png").matcher(path);
		if (host.equals("art.example") && m.matches() && Catalogue.byId(m.group(1)) != null)
			return new Reply(200, "image/png", Catalogue.png(Catalogue.byId(m.group(1)), Math.max(1, Integer.parseInt(m.group(2)))));
		return NOT_FOUND;
	}

	private static String urlDecode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	private static String js(String s) {
		StringBuilder b = new StringBuilder("\"");
		for (char c : s.toCharArray())
			b.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
		return b.append('"').toString();
	}

	private static String h(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** gk: keyword encoded twice; names as "Artist - Song【HQ】 - Album". */
	private static Reply gkSearch(List<Song> songs) {
		StringBuilder b = new StringBuilder("{\"status\":1,\"data\":[");
		for (Song s : songs)
			b.append(b.charAt(b.length() - 1) == '[' ? "" : ",").append("{\"filename\":").append(js(s.artist + " - " + s.title + "【HQ】 - " + s.album))
					.append(",\"timelength\":").append(s.seconds).append(",\"bitrate\":128,\"hash\":").append(js(s.hash())).append('}');
		return ok("application/json", b.append("]}").toString());
	}

	private static Reply gkChart(List<Song> songs) {
		StringBuilder b = new StringBuilder("{\"status\":1,\"data\":[");
		for (Song s : songs)
			b.append(b.charAt(b.length() - 1) == '[' ? "" : ",").append("{\"filename\":").append(js(s.artist + " - " + s.title))
					.append(",\"hash\":").append(js(s.hash())).append('}');
		return ok("application/json", b.append("]}").toString());
	}

	private static Reply seSearch(List<Song> songs) {
		StringBuilder b = new StringBuilder("{\"pagebean\":{\"dataList\":[");
		for (Song s : songs)
			b.append(b.charAt(b.length() - 1) == '[' ? "" : ",").append("{\"title\":").append(js(s.title)).append(",\"author\":").append(js(s.artist))
					.append(",\"size\":").append(js(s.size())).append(",\"id\":").append(js(String.valueOf(s.id))).append('}');
		return ok("application/json", b.append("]}}").toString());
	}

	/** mx: location is the file itself, its name carrying spaces. */
	private static Reply mxSearch(List<Song> songs) {
		StringBuilder b = new StringBuilder("{\"data\":[");
		for (Song s : songs)
			b.append(b.charAt(b.length() - 1) == '[' ? "" : ",").append("{\"name\":").append(js(s.title)).append(",\"artist_name\":").append(js(s.artist))
					.append(",\"album_name\":").append(js(s.album)).append(",\"location\":")
					.append(js("http://mx.example/files/" + s.id + "/" + enc(s.artist + " - " + s.title).replace("+", " ") + ".mp3")).append('}');
		return ok("application/json", b.append("]}").toString());
	}

	private static String enc(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** wk: header cells, then per song three cells, artist and album titles on an a right before their cells. */
	private static Reply wkSearch(List<Song> songs) {
		StringBuilder b = new StringBuilder("<html><body><h2>Songs</h2>");
		if (songs.isEmpty())
			b.append("<p>No songs found.</p>");
		else {
			b.append("<table><tr><td class=\"songName\">Song</td><td class=\"songer\">Singer</td><td class=\"rq\">Album</td></tr>");
			for (Song s : songs)
				b.append("<tr><td class=\"songName\"><a href=\"http://wk.example/song?id=").append(s.id).append("#\" title=\"").append(h(s.title)).append("\">")
						.append(h(s.title)).append("</a></td><a title=\"").append(h(s.artist)).append("\"></a><td class=\"songer\">").append(h(s.artist))
						.append("</td><a title=\"").append(h(s.album)).append("\"></a><td class=\"rq\">").append(h(s.album)).append("</td></tr>");
			b.append("</table>");
		}
		return ok("text/html", b.append("</body></html>").toString());
	}

	/** db: matched words wrapped in escaped em tags. */
	private static Reply dbSearch(List<Song> songs, String kw) {
		StringBuilder alt = new StringBuilder();
		for (String w : Catalogue.words(kw))
			alt.append(alt.length() == 0 ? "" : "|").append(Pattern.quote(w));
		// With no words, (?!) never matches and nothing is wrapped.
		Pattern p = Pattern.compile(alt.length() == 0 ? "(?!)" : alt.toString(), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
		StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><result><count>").append(songs.size()).append("</count><song_list>");
		for (Song s : songs)
			b.append("<song><song_id>").append(s.id).append("</song_id><title>").append(h(p.matcher(s.title).replaceAll("<em>$0</em>")))
					.append("</title><author>").append(h(p.matcher(s.artist).replaceAll("<em>$0</em>"))).append("</author><album_title>")
					.append(h(p.matcher(s.album).replaceAll("<em>$0</em>"))).append("</album_title><file_duration>").append(s.seconds)
					.append("</file_duration></song>");
		return ok("text/xml", b.append("</song_list></result>").toString());
	}

	/** ss: GBK, JSON in a callback, 18 fields joined by '|'. */
	private static Reply ssSearch(List<Song> songs) {
		StringBuilder b = new StringBuilder("searchCallback({\"total\":").append(songs.size()).append(",\"list\":[");
		for (Song s : songs) {
			String[] f = { "" + s.id, s.title.replace("'", "&#39;"), "" + (s.id + 500), s.artist, "" + (s.id + 700), s.album, "" + (s.id + 900),
					"" + s.seconds, "" + server(s), "0", "0", "0", "0", "128000", "0", "0", "0", "0" };
			b.append(b.charAt(b.length() - 1) == '[' ? "" : ",").append("{\"f\":").append(js(String.join("|", f))).append('}');
		}
		return gbk("application/x-javascript", b.append("]})").toString(), true);
	}

	/** gg: div songsListDiv, a row per song: number, box, song, artist, album, "Size:0.3M". */
	private static Reply ggSearch(List<Song> songs) {
		StringBuilder b = new StringBuilder("<html><body>");
		if (songs.isEmpty())
			b.append("<p>No songs found.</p>");
		else {
			b.append("<div id=\"songsListDiv\"><table>");
			int n = 1;
			for (Song s : songs)
				b.append("<tr><td>").append(n++).append("</td><td><input type=\"checkbox\"/></td><td><a href=\"http://gg.example/song?id=").append(s.id)
						.append("\" title=\"").append(h(s.title)).append("\">").append(h(s.title)).append("</a></td><td><a href=\"#\" title=\"")
						.append(h(s.artist)).append("\">").append(h(s.artist)).append("</a></td><td><a href=\"#\" title=\"").append(h(s.album))
						.append("\">").append(h(s.album)).append("</a></td><td>Size:").append(s.size()).append("</td></tr>");
			b.append("</table></div>");
		}
		return ok("text/html", b.append("</body></html>").toString());
	}

	/** gs: GBK rows musicmc_N; play('/song?id=N',1) inside cell 6, the size in cell 8. */
	private static Reply gsSearch(List<Song> songs) {
		StringBuilder b = new StringBuilder("<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=gbk\"></head><body><table>");
		int n = 1;
		for (Song s : songs)
			b.append("<tr id=\"musicmc_").append(n).append("\"><td>").append(n++).append("</td><td><a href=\"/song?id=").append(s.id).append("\">")
					.append(h(s.title)).append("</a></td><td><a href=\"#\">").append(h(s.artist)).append("</a></td><td><a href=\"#\">").append(h(s.album))
					.append("</a></td><td>").append(h(s.genre)).append("</td><td>mp3</td><td><span><a href=\"#\" onclick=\"play('/song?id=").append(s.id)
					.append("',1)\">Play</a></span></td><td>128K</td><td>").append(s.size()).append("</td></tr>");
		// The empty case here is a row inside the table, unlike the other HTML engines.
		if (songs.isEmpty())
			b.append("<tr><td>No songs found.</td></tr>");
		return gbk("text/html", b.append("</table></body></html>").toString(), false);
	}

	/** A song page: one row per mirror, its files under the folder given (files: MP3, m4a: M4A). */
	private static Reply songPage(Song s, String folder) {
		if (s == null)
			return NOT_FOUND;
		StringBuilder b = new StringBuilder("<html><body><h1>").append(h(s.title)).append(" - ").append(h(s.artist)).append("</h1><table>");
		for (int i = 1; i <= 2; i++)
			b.append("<tr class=\"row").append(i).append("\"><td>Mirror ").append(i).append("</td><td><a href=\"http://dl").append(i)
					.append(".example/").append(folder).append('/').append(s.id).append(".mp3\">Download</a></td></tr>");
		return ok("text/html", b.append("</table></body></html>").toString());
	}

	/** Lyrics search: q is title$$$artist. */
	private static Reply lyrics(String q) {
		// Without the $$$ separator no song is looked up and the count is 0.
		String[] parts = q.split("\\$\\$\\$", 2);
		Song s = parts.length == 2 ? Catalogue.byName(parts[0], parts[1]) : null;
		StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><result><count>").append(s == null ? 0 : 1).append("</count>");
		if (s != null)
			b.append("<lrc><lrcid>").append(s.id).append("</lrcid><lrclink>http://lrc.example/lrc/").append(s.id).append(".lrc</lrclink></lrc>");
		return ok("text/xml", b.append("</result>").toString());
	}

	/** Artwork lookup: four image sizes; the app takes the third. */
	private static Reply artwork(Song s) {
		if (s == null)
			return ok("text/xml", "<?xml version=\"1.0\" encoding=\"utf-8\"?><lfm status=\"failed\"><error code=\"6\">Track not found</error></lfm>");
		StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><lfm status=\"ok\"><track><name>").append(h(s.title))
				.append("</name><artist><name>").append(h(s.artist)).append("</name></artist><album><title>").append(h(s.album)).append("</title>");
		String[] sizes = { "small", "34", "medium", "64", "large", "174", "extralarge", "300" };
		for (int i = 0; i < sizes.length; i += 2)
			b.append("<image size=\"").append(sizes[i]).append("\">http://art.example/img/").append(s.id).append('_').append(sizes[i + 1]).append(".png</image>");
		return ok("text/xml", b.append("</album></track></lfm>").toString());
	}

	/** The update page: new package, recommended package, its description, in divs with ids starting "2". */
	private static Reply updatePage() {
		return ok("text/html", "<html><body><div id=\"2newpack\">" + h(System.getProperty("stubs.update.newPackage", "easy.mp3.dlv6"))
				+ "</div><div id=\"2recompack\">" + h(System.getProperty("stubs.update.recomPackage", "com.example.ringtones"))
				+ "</div><div id=\"2recomdesc\">" + h(System.getProperty("stubs.update.recomDesc", "Ringtone Maker: cut any song into a ringtone"))
				+ "</div></body></html>");
	}

	private static void send(HttpExchange ex, Reply r) throws IOException {
		ex.getResponseHeaders().set("Content-Type", r.type);
		// Only these two content types get Range handling; every other reply goes out whole with
		// its own status.
		if (r.type.equals("audio/mpeg") || r.type.equals("application/octet-stream"))
			sendFile(ex, r.body);
		else
			write(ex, r.status, r.body, 0, r.body.length);
	}

	private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");

	/** A music file: Content-Length, a Range gives 206 and Content-Range. */
	private static void sendFile(HttpExchange ex, byte[] f) throws IOException {
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		String range = ex.getRequestHeaders().getFirst("Range");
		Matcher m = range == null ? null : RANGE.matcher(range.trim());
		// No Range, a form the pattern doesn't take (several ranges, other units) or a bare
		// bytes=- sends the whole file with 200.
		if (m == null || !m.matches() || m.group(1).isEmpty() && m.group(2).isEmpty()) {
			write(ex, 200, f, 0, f.length);
			return;
		}
		// For a 1000-byte file, bytes=-100 gives 900-999, and bytes=500-5000 is cut to 500-999.
		long from, to = f.length - 1;
		if (m.group(1).isEmpty()) // bytes=-N: the last N bytes
			from = Math.max(0, f.length - Long.parseLong(m.group(2)));
		else {
			from = Long.parseLong(m.group(1));
			if (!m.group(2).isEmpty())
				to = Math.min(to, Long.parseLong(m.group(2)));
		}
		if (from > to) {
			ex.getResponseHeaders().set("Content-Range", "bytes */" + f.length);
			write(ex, 416, new byte[0], 0, 0);
			return;
		}
		ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + f.length);
		write(ex, 206, f, (int) from, (int) (to - from + 1));
	}

	private static void write(HttpExchange ex, int status, byte[] body, int off, int len) throws IOException {
		if (ex.getRequestMethod().equalsIgnoreCase("HEAD")) {
			ex.getResponseHeaders().set("Content-Length", String.valueOf(len));
			// For HEAD, HttpServer wants -1 and sets no length itself, so the Content-Length set
			// above reports what a GET would carry.
			ex.sendResponseHeaders(status, -1);
			return;
		}
		// HttpServer takes 0 as a chunked body and -1 as none, so an empty body goes out as -1.
		ex.sendResponseHeaders(status, len == 0 ? -1 : len);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body, off, len);
		}
	}
}
