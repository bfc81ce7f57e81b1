package easy.mp3.stubs;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * The songs of the stand-in music services (stubs/catalogue.txt, or the file named by the system
 * property stubs.catalogue) and the files StandInServer makes from them on request: MP3 (ID3v2.3
 * tag and silent MPEG-1 Layer III frames for the song's seconds), M4A for the gk engine (iTunes
 * tags and silent AAC-LC frames), PNG cover, timed .lrc lyrics.
 */
final class Catalogue {
	/** Results per search page; page numbers start at 1. */
	static final int PAGE_SIZE = 5;

	static final class Song {
		final int id, seconds;
		final String title, artist, album, genre;
		final List<String> charts;

		Song(String[] f) {
			id = Integer.parseInt(f[0].trim());
			title = f[1];
			artist = f[2];
			album = f[3];
			genre = f[4];
			seconds = Integer.parseInt(f[5].trim());
			// A line with fewer than six tab fields throws here; load reports it with the
			// catalogue's path.
			charts = f.length > 6 ? Arrays.asList(f[6].trim().split(" *, *")) : List.of();
		}

		/** The gk engine's file hash. */
		String hash() {
			// The hash depends on the id alone, never on the bytes of any generated file.
			return md5("gk-" + id).toUpperCase(Locale.ROOT);
		}

		/** Every word of the keyword appears in title, artist or album (any case). */
		boolean matches(String keyword) {
			String text = (title + " " + artist + " " + album).toLowerCase(Locale.ROOT);
			for (String w : words(keyword))
				if (!text.contains(w)) return false;
			return true;
		}

		/** The file size as the search pages show it, e.g. "0.3M". */
		String size() {
			// Measured on the generated MP3, built and cached on first call: 20 s gives 766
			// frames, about 320000 bytes, shown as 0.3M.
			return String.format(Locale.ROOT, "%.1fM", mp3(this).length / 1048576.0);
		}
	}

	static final List<Song> SONGS = load(System.getProperty("stubs.catalogue", "stubs/catalogue.txt"));

	private static List<Song> load(String path) {
		try {
			List<Song> songs = new ArrayList<>();
			for (String line : Files.readAllLines(Paths.get(path), StandardCharsets.UTF_8))
				if (!line.startsWith("#") && !line.trim().isEmpty()) songs.add(new Song(line.split("\t")));
			return songs;
		} catch (Exception e) {
			throw new IllegalStateException("cannot read the catalogue " + path, e);
		}
	}

	static List<String> words(String keyword) {
		List<String> words = new ArrayList<>();
		for (String w : keyword.toLowerCase(Locale.ROOT).trim().split("\\s+"))
			if (!w.isEmpty()) words.add(w);
		return words;
	}

	static Song byId(String id) {
		for (Song s : SONGS)
			if (String.valueOf(s.id).equals(id)) return s;
		return null;
	}

	static Song byHash(String hash) {
		for (Song s : SONGS)
			if (s.hash().equalsIgnoreCase(hash)) return s;
		return null;
	}

	static Song byName(String title, String artist) {
		for (Song s : SONGS)
			if (s.title.equalsIgnoreCase(title.trim()) && s.artist.equalsIgnoreCase(artist.trim())) return s;
		return null;
	}

	/** One page (1-based) of the songs matching the keyword; empty past the end. */
	static List<Song> search(String keyword, String page) {
		List<Song> found = new ArrayList<>();
		for (Song s : SONGS)
			if (s.matches(keyword)) found.add(s);
		int p;
		try {
			// A page that is not a number counts as page 1; page 0 or below gives an empty list,
			// not an error.
			p = Integer.parseInt(page.trim());
		} catch (Exception e) {
			p = 1;
		}
		int from = (p - 1) * PAGE_SIZE;
		return p < 1 || from >= found.size() ? List.of() : found.subList(from, Math.min(found.size(), from + PAGE_SIZE));
	}

	static List<Song> chart(String code) {
		List<Song> list = new ArrayList<>();
		for (Song s : SONGS)
			if (s.charts.contains(code)) list.add(s);
		return list;
	}

	static String md5(String s) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
				hex.append(String.format("%02x", b & 0xff));
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static final Map<Integer, byte[]> FILES = new ConcurrentHashMap<>();

	/** The song's MP3 file, the same bytes on every call. */
	static byte[] mp3(Song s) {
		return FILES.computeIfAbsent(s.id, id -> {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ByteArrayOutputStream frames = new ByteArrayOutputStream();
			textFrame(frames, "TIT2", s.title);
			textFrame(frames, "TPE1", s.artist);
			textFrame(frames, "TALB", s.album);
			textFrame(frames, "TCON", s.genre);
			int size = frames.size() + 512; // 512 bytes of padding for later tag edits
			out.writeBytes(new byte[] { 'I', 'D', '3', 3, 0, 0, (byte) (size >> 21 & 0x7f), (byte) (size >> 14 & 0x7f),
					(byte) (size >> 7 & 0x7f), (byte) (size & 0x7f) });
			out.writeBytes(frames.toByteArray());
			out.writeBytes(new byte[512]);
			// 128 kbps, 44.1 kHz, mono: 1152 samples a frame, 417 or 418 bytes (padding bit spreads
			// the 417.96 average), 38.28 frames a second. All-zero side info and data is silence.
			int count = (int) Math.ceil(s.seconds * 44100 / 1152.0), rest = 0;
			for (int i = 0; i < count; i++) {
				rest += 144 * 128000 % 44100;
				int pad = rest >= 44100 ? 1 : 0;
				rest -= pad * 44100;
				byte[] frame = new byte[144 * 128000 / 44100 + pad];
				frame[0] = (byte) 0xff;
				frame[1] = (byte) 0xfb; // MPEG-1, Layer III, no CRC
				frame[2] = (byte) (0x90 | pad << 1); // 128 kbps, 44.1 kHz
				frame[3] = (byte) 0xc4; // mono, original
				out.writeBytes(frame);
			}
			return out.toByteArray();
		});
	}

	private static void textFrame(ByteArrayOutputStream out, String id, String text) {
		boolean latin1 = StandardCharsets.ISO_8859_1.newEncoder().canEncode(text);
		byte[] data = text.getBytes(latin1 ? StandardCharsets.ISO_8859_1 : StandardCharsets.UTF_16);
		int size = data.length + 1;
		out.writeBytes(id.getBytes(StandardCharsets.ISO_8859_1));
		out.writeBytes(new byte[] { (byte) (size >> 24), (byte) (size >> 16), (byte) (size >> 8), (byte) size, 0, 0,
				(byte) (latin1 ? 0 : 1) });
		out.writeBytes(data);
	}

	private static final Map<Integer, byte[]> M4AS = new ConcurrentHashMap<>();

	/**
	 * The song's M4A file, the same bytes on every call: ftyp, moov (mvhd, one AAC-LC mono 44.1 kHz
	 * track, udta/meta with the iTunes tags in ilst and 1 KB of free padding), then mdat.
	 */
	static byte[] m4a(Song s) {
		return M4AS.computeIfAbsent(s.id, id -> {
			// 1024 samples a frame, 371 or 372 bytes (spread like the MP3 padding bit) = 128 kbps.
			int count = (int) Math.ceil(s.seconds * 44100 / 1024.0), samples = count * 1024, rest = 0;
			int[] sizes = new int[count];
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			for (int i = 0; i < count; i++) {
				// 16384000 / 44100 is 371 remainder 22900, so about every other frame gets the
				// 372nd byte.
				rest += 16000 * 1024 % 44100;
				int pad = rest >= 44100 ? 1 : 0;
				rest -= pad * 44100;
				byte[] frame = new byte[sizes[i] = 16000 * 1024 / 44100 + pad];
				// Silent raw_data_block: SCE (global_gain 160, ONLY_LONG, max_sfb 0), two FIL elements
				// (count 15 + esc_count bytes of EXT_FILL zeros) filling the frame, then ID_END.
				int pos = bits(frame, 0, 29, 0x01402007 >>> 3);
				for (int fill : new int[] { 269, frame.length - 277 })
					pos = bits(frame, pos, 15, 6 << 12 | 15 << 8 | fill - 14) + 8 * fill;
				bits(frame, pos, 3, 7);
				data.writeBytes(frame);
			}
			int avg = (int) Math.round(data.size() * 8.0 * 44100 / samples);
			int[] matrix = { 0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000 };
			byte[] ftyp = box("ftyp", "M4A ", 0, "M4A mp42isom");
			byte[] mvhd = box("mvhd", 0, 0, 0, 44100, samples, 0x10000, 0x1000000, 0, 0, matrix, new int[6], 2);
			// ES_Descriptor: DecoderConfig (AAC, audio, buffer 372, max and avg bit rate, AudioSpecificConfig
			// LC 44.1 kHz mono), SLConfig 2
			byte[] esds = box("esds", 0, new byte[] { 3, 25, 0, 0, 0, 4, 17, 0x40, 0x15, 0, 1, 0x74 },
					372 * 8 * 44100 / 1024, avg, new byte[] { 5, 2, 0x12, 0x08, 6, 1, 2 });
			byte[] stbl = box("stbl", box("stsd", 0, 1, box("mp4a", 0, 1, 0, 0, 1 << 16 | 16, 0, 44100 << 16, esds)),
					box("stts", 0, 1, count, 1024), box("stsc", 0, 1, 1, count, 1), box("stsz", 0, 0, count, sizes),
					box("stco", 0, 1, 0));
			byte[] trak = box("trak", box("tkhd", 7, 0, 0, 1, 0, samples, 0, 0, 0, 0x1000000, matrix, 0, 0),
					box("mdia", box("mdhd", 0, 0, 0, 44100, samples, 0x55c40000), // language und
							box("hdlr", 0, 0, "soun", 0, 0, 0, new byte[1]),
							box("minf", box("smhd", 0, 0), box("dinf", box("dref", 0, 1, box("url ", 1))), stbl)));
			byte[] udta = box("udta", box("meta", 0, box("hdlr", 0, 0, "mdir", "appl", 0, 0, new byte[1]),
					box("ilst", item("\u00a9nam", s.title), item("\u00a9ART", s.artist), item("\u00a9alb", s.album),
							item("\u00a9gen", s.genre)),
					box("free", new byte[1024])));
			// stco, the last box of trak: the one chunk starts just after the mdat header.
			bits(trak, 8 * trak.length - 32, 32, ftyp.length + 8 + mvhd.length + trak.length + udta.length + 8);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.writeBytes(ftyp);
			out.writeBytes(box("moov", mvhd, trak, udta));
			out.writeBytes(box("mdat", data.toByteArray()));
			return out.toByteArray();
		});
	}

	/** An MP4 box of the parts: byte[] as is, String in ISO-8859-1, Integer and int[] as 32-bit ints. */
	private static byte[] box(String type, Object... parts) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes(new byte[4]);
		out.writeBytes(type.getBytes(StandardCharsets.ISO_8859_1));
		for (Object p : parts)
			if (p instanceof byte[] b) out.writeBytes(b);
			else if (p instanceof String t) out.writeBytes(t.getBytes(StandardCharsets.ISO_8859_1));
			else for (int v : p instanceof Integer i ? new int[] { i } : (int[]) p)
				out.writeBytes(new byte[] { (byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v });
		byte[] box = out.toByteArray();
		bits(box, 0, 32, box.length);
		return box;
	}

	/** An iTunes ilst item: a data atom of type 1 (UTF-8) holding the text. */
	private static byte[] item(String type, String text) {
		return box(type, box("data", 1, 0, text.getBytes(StandardCharsets.UTF_8)));
	}

	/** Sets the n low bits of v, high bit first, at bit pos of the (zero) bytes b; the bit after them. */
	private static int bits(byte[] b, int pos, int n, int v) {
		for (int i = n - 1; i >= 0; i--, pos++)
			if ((v >>> i & 1) != 0) b[pos >> 3] |= 0x80 >>> (pos & 7);
		return pos;
	}

	/** A square cover of px pixels in a colour of the song's own. */
	static byte[] png(Song s, int px) {
		// Each channel falls in 40 to 219, and the same id always gives the same colour.
		int r = 40 + s.id * 53 % 180, g = 40 + s.id * 97 % 180, bl = 40 + s.id * 31 % 180;
		byte[] raw = new byte[px * (1 + 3 * px)];
		for (int y = 0, i = 0; y < px; y++) {
			raw[i++] = 0; // no filter
			for (int x = 0; x < px; x++, i += 3) {
				boolean band = Math.abs(x - y) < px / 8; // a lighter diagonal band
				raw[i] = (byte) (band ? 255 : r);
				raw[i + 1] = (byte) (band ? 255 : g);
				raw[i + 2] = (byte) (band ? 255 : bl);
			}
		}
		Deflater deflater = new Deflater();
		deflater.setInput(raw);
		deflater.finish();
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		while (!deflater.finished())
			z.write(buf, 0, deflater.deflate(buf));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		chunk(out, "IHDR", new byte[] { (byte) (px >> 24), (byte) (px >> 16), (byte) (px >> 8), (byte) px,
				(byte) (px >> 24), (byte) (px >> 16), (byte) (px >> 8), (byte) px, 8, 2, 0, 0, 0 });
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
		int n = data.length;
		out.writeBytes(new byte[] { (byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n });
		CRC32 crc = new CRC32();
		crc.update(type.getBytes(StandardCharsets.ISO_8859_1));
		crc.update(data);
		out.writeBytes(type.getBytes(StandardCharsets.ISO_8859_1));
		out.writeBytes(data);
		long v = crc.getValue();
		out.writeBytes(new byte[] { (byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v });
	}

	/** Lyrics for the song: ID tags, then a timed line every four seconds of its length. */
	static String lrc(Song s) {
		StringBuilder b = new StringBuilder();
		b.append("[ti:").append(s.title).append("]\n[ar:").append(s.artist).append("]\n[al:").append(s.album).append("]\n");
		for (int t = 0, n = 1; t < s.seconds; t += 4, n++)
			b.append(String.format(Locale.ROOT, "[%02d:%02d.%02d]%s - line %d\n", t / 60, t % 60, t == 0 ? 0 : 50, s.title, n));
		return b.toString();
	}
}
