/*
 * Builds small WAV, MP3, FLAC and Ogg files byte by byte in a temporary folder. Each file is
 * opened through AudioEditor.open and its duration in milliseconds is checked. A time range is
 * then cut with process, and the output is reopened to check its length, headers and contents. The
 * cut helper fixes the call order every test relies on: open, getDuration, process, then open
 * again on the destination. The static makers share crc for the checksums each format carries, and
 * the Ogg test walks the output's pages with sum.
 */
package easy.mp3.dlv6.editor.formats;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.mp3.MP3AudioHeader;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Cuts of each format made by tiny makers, re-opened to check their length and validity. */
public class AudioEditorTest {
	/**
	 * JUnit creates this folder before each test and deletes it after, so file names can repeat
	 * across tests.
	 */
	@Rule public TemporaryFolder dir = new TemporaryFolder();
	/**
	 * WAV and Ogg fields are little-endian; the MP3 and FLAC makers keep ByteBuffer's default
	 * big-endian order.
	 */
	static final ByteOrder LE = ByteOrder.LITTLE_ENDIAN;

	@Test public void openBranches() throws Exception {
		// An extension outside the supported four, or no extension, makes open return null instead
		// of throwing; only a supported name that does not exist reaches the FileNotFoundException
		// below.
		assertNull(AudioEditor.open(file("a.txt", new byte[1]).getPath(), null));
		assertNull(AudioEditor.open(file("noext", new byte[1]).getPath(), null));
		try {
			AudioEditor.open(new File(dir.getRoot(), "gone.mp3").getPath(), null);
			fail();
		} catch (FileNotFoundException expected) {}
		// The check matches the extension regardless of case and of other dots in the name, while
		// a bare "mp3" with no dot is rejected.
		assertTrue(AudioEditor.isSupported("/x/Live.Set.MP3"));
		assertTrue(AudioEditor.isSupported("a.flac") && AudioEditor.isSupported("a.ogg") && AudioEditor.isSupported("a.wav"));
		assertFalse(AudioEditor.isSupported("a.aac") || AudioEditor.isSupported("mp3"));
		assertEquals(Arrays.asList("mp3", "ogg", "flac", "wav"), Arrays.asList(AudioEditor.getSupportedExtensions()));
		double[] seen = { -1 };
		// The listener stores each progress value and returns false, since the value is never
		// negative; that ends the read, so the editor keeps only what it had read by then.
		AudioEditor stopped = AudioEditor.open(file("s.mp3", mp3(10)).getPath(), p -> (seen[0] = p) < 0);
		assertEquals(24, stopped.getDuration()); // the listener stopped the reading after one frame
		assertTrue(seen[0] > 0 && seen[0] < 1);
		// Processing the stopped editor writes only the one frame it kept: 384 bytes, the 48 kHz
		// 128 kbit/s frame size 144 × 128000 / 48000.
		stopped.process(new File(dir.getRoot(), "t.mp3"), 0, 1000);
		assertEquals(384, new File(dir.getRoot(), "t.mp3").length());
	}

	@Test public void wavCutRewritesHeader() throws Exception {
		// 80000 samples at 8 kHz last 10000 ms; 2000 to 7000 ms keeps samples 16000 up to 56000,
		// which is 40000 samples or 80000 bytes, and each sample holds its own index.
		AudioEditor cut = cut(file("a.wav", wav(80000)), 10000, "b.wav", 2000, 7000);
		assertEquals(5000, cut.getDuration());
		ByteBuffer out = ByteBuffer.wrap(Files.readAllBytes(cut.file.toPath())).order(LE);
		// The input's LIST chunk is gone: the output is a 44-byte header followed straight by the
		// data.
		assertEquals(44 + 80000, out.capacity());
		assertEquals(16000, out.getShort(44)); // sample 16000 comes first
	}

	@Test public void mp3CutCopiesFramesWithoutTagOrInfoFrame() throws Exception {
		File out = new File(dir.getRoot(), "b.mp3");
		// 834 frames of 24 ms (1152 samples at 48 kHz) give 20016 ms; the ID3 tag, the frame
		// header planted inside it and the Info frame are not counted.
		AudioEditor cut = cut(file("a.mp3", mp3(834)), 20016, out.getName(), 0, 5000);
		assertEquals(4992, cut.getDuration()); // 208 frames of 24 ms
		// 5000 / 24 ≈ 208.3 gives 208 whole frames of 384 bytes, with nothing written before them.
		assertEquals(208 * 384, out.length());
		// The output starts with a frame sync byte, so no ID3 tag was copied.
		assertEquals(0xFF, Files.readAllBytes(out.toPath())[0] & 0xFF);
		// jaudiotagger reads the result on its own as about 4.992 s long, within 30 ms.
		assertEquals(4.992, ((MP3AudioHeader) AudioFileIO.read(out).getAudioHeader()).getPreciseTrackLength(), 0.03);
	}

	@Test public void crcProtectedMp3LeavesItsInfoFrameOut() throws Exception {
		// 101 frames: the Info frame and 100 audio frames, 2400 ms.
		byte[] in = mp3(100);
		for (int p = 100; p < in.length; p += 384)
			in[p + 1] = (byte) 0xFA; // a CRC follows each header; the Info tag stays right after the side information
		File out = new File(dir.getRoot(), "d.mp3");
		AudioEditor cut = cut(file("c.mp3", in), 2400, out.getName(), 0, 1000);
		// 1000 / 24 ≈ 41.7 gives 42 frames, so the cut runs to 1008 ms rather than 1000.
		assertEquals(1008, cut.getDuration());
		// Offset 36 is where the input's first frame carries "Info"; the output's first frame must
		// be an audio frame instead.
		assertNotEquals("Info", new String(Files.readAllBytes(out.toPath()), 36, 4, "ISO-8859-1"));
	}

	@Test public void flacCutKeepsMetadataWithNewTotal() throws Exception {
		// 20 frames of 4000 samples at 8 kHz make 10000 ms; 2000 to 7000 ms spans samples 16000 to
		// 56000, exactly frames 4 to 13.
		AudioEditor cut = cut(file("a.flac", flac(20)), 10000, "b.flac", 2000, 7000);
		assertEquals(5000, cut.getDuration());
		ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(cut.file.toPath()));
		// The metadata block header is kept: STREAMINFO, marked as the last block, 34 bytes long.
		assertEquals(0x80000022, b.getInt(4));
		assertEquals(40000, b.getInt(22)); // STREAMINFO total samples
		// The 4-byte marker and the 38-byte metadata block, then ten whole frames of 8011 bytes.
		assertEquals(42 + 10 * 8011, b.capacity());
	}

	@Test public void oggCutKeepsHeadersRenumbersAndSigns() throws Exception {
		// 157 packets of 512 samples last 80384 samples, 10048 ms. Data pages count from 0 after
		// the two header pages. Data page 41 holds lacing values 123 to 125, and value 123 ends
		// the 31st packet. Its granule is therefore 31 × 512 = 15872 samples, exactly 1984 ms.
		byte[] in = ogg(157);
		// 1984 ms ends page 41, and page 42 goes on with packet 31 and starts packet 32
		AudioEditor cut = cut(file("a.ogg", in), 10048, "b.ogg", 1984, 7000);
		// The cut may be off the requested 5000 ms by up to one packet of 512 samples, 64 ms.
		assertEquals(5000, cut.getDuration(), 64);
		byte[] out = Files.readAllBytes(cut.file.toPath());
		// The two header pages: 27 + 1 lacing value + 30 bytes, and 27 + 2 lacing values + 16 + 20
		// bytes, 123 bytes that must be copied unchanged.
		int headers = 28 + 30 + 29 + 36;
		assertArrayEquals(Arrays.copyOf(in, headers), Arrays.copyOf(out, headers));
		int last = headers;
		assertEquals(0, out[headers + 5] & 1); // no part of packet 31 is left,
		assertEquals(1, out[headers + 26]); // only packet 32's first segment
		// A page spans 27 header bytes, one byte per lacing value and the lacing values' sum in
		// data; the loop leaves last at the final page's start.
		for (int p = headers; p < out.length; p += 27 + (out[p + 26] & 0xFF) + sum(out, p))
			last = p;
		// Flag 4 marks the end of the stream on the rewritten last page.
		assertEquals(4, out[last + 5] & 4);
		// The last lacing value of the last page must be below 255.
		assertTrue((out[last + 26 + (out[last + 26] & 0xFF)] & 0xFF) < 255); // ends a packet
		// page is the first data page's length and rest everything after it; copying the headers
		// and rest leaves a gap in the page sequence numbers.
		int page = 27 + (out[headers + 26] & 0xFF) + sum(out, headers), rest = out.length - headers - page;
		// a page missing
		assertRejected(ByteBuffer.allocate(headers + rest).put(out, 0, headers).put(out, headers + page, rest).array());
		// Flipping one bit of the last data byte leaves the stored CRC-32 stale.
		out[out.length - 1] ^= 1;
		assertRejected(out); // a wrong checksum
	}

	void assertRejected(byte[] ogg) throws IOException {
		try {
			AudioEditor.open(file("c.ogg", ogg).getPath(), null);
			fail();
		} catch (IOException expected) {}
	}

	/**
	 * Checks the source duration before cutting, then reopens the destination so callers test what
	 * was actually saved.
	 */
	AudioEditor cut(File in, int duration, String out, int from, int to) throws IOException {
		AudioEditor editor = AudioEditor.open(in.getPath(), null);
		assertEquals(duration, editor.getDuration());
		File dest = new File(dir.getRoot(), out);
		editor.process(dest, from, to);
		return AudioEditor.open(dest.getPath(), null);
	}

	File file(String name, byte[] bytes) throws IOException {
		File f = new File(dir.getRoot(), name);
		FileOutputStream out = new FileOutputStream(f);
		out.write(bytes);
		out.close();
		return f;
	}

	/**
	 * Adds up the lacing values of the Ogg page starting at page, giving its data length; byte 26
	 * of a page holds the lacing value count.
	 */
	static int sum(byte[] b, int page) {
		int n = 0;
		for (int i = 0; i < (b[page + 26] & 0xFF); i++)
			n += b[page + 27 + i] & 0xFF;
		return n;
	}

	/** 8 kHz mono 16-bit PCM, a LIST chunk before the data */
	static byte[] wav(int frames) {
		// 56 header bytes: RIFF 12, fmt chunk 24, LIST chunk 12 and the data chunk header 8; the
		// RIFF size leaves out its own first 8 bytes.
		ByteBuffer b = ByteBuffer.allocate(56 + frames * 2).order(LE);
		b.put("RIFF".getBytes()).putInt(48 + frames * 2).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
				.putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16);
		b.put("LIST".getBytes()).putInt(4).put("INFO".getBytes()).put("data".getBytes()).putInt(frames * 2);
		// Each sample's value is its index, so a cut's first sample shows where it began.
		for (int i = 0; i < frames; i++)
			b.putShort((short) i);
		return b.array();
	}

	/** An ID3v2 tag, an Info frame counting the frames, then silent 48 kHz 128 kbit/s frames */
	static byte[] mp3(int frames) {
		// The tag fills bytes 0 to 99 and 384-byte frames follow; frames + 1 leaves room for the
		// Info frame at offset 100.
		ByteBuffer b = ByteBuffer.allocate(100 + 384 * (frames + 1));
		// Tag size 90 plus the 10-byte tag header ends the tag at offset 100; the frame header
		// planted at 20 lies inside the tag, and the expected durations leave it uncounted.
		b.put("ID3".getBytes()).put(new byte[] { 3, 0, 0, 0, 0, 0, 90 }).putInt(20, 0xFFFB9400); // not a frame
		for (int p = 100; p < b.capacity(); p += 384)
			b.putInt(p, 0xFFFB9400);
		// 136 is 36 bytes into the first frame, where its "Info" tag goes; flags value 1 says a
		// frame count follows, here equal to the audio frames after it.
		b.position(136);
		b.put("Info".getBytes()).putInt(1).putInt(frames);
		return b.array();
	}

	/** 8 kHz mono 16-bit FLAC of 4000-sample frames with verbatim subframes */
	static byte[] flac(int frames) {
		// 42 bytes of marker and STREAMINFO come first. Each 8011-byte frame then holds 7 header
		// bytes and a CRC-8. One subframe header byte and 4000 two-byte samples follow, and a
		// CRC-16 ends the frame.
		ByteBuffer b = ByteBuffer.allocate(42 + frames * 8011);
		b.put("fLaC".getBytes()).putInt(0x80000022).putShort((short) 4000).putShort((short) 4000).put(new byte[6])
				.putInt(0x01F400F0).putInt(frames * 4000).put(new byte[16]);
		for (int n = 0, p = 42; n < frames; n++, p += 8011) {
			b.put(new byte[] { -1, (byte) 0xF8, 0x74, 0x08, (byte) n, 0x0F, (byte) 0x9F });
			// The CRC-8 covers the 7 header bytes; position then skips the zero samples to the
			// footer at p + 8009.
			b.put((byte) crc(b.array(), p, 7, 0x07, 8)).put((byte) 2).position(p + 8009);
			// Frame 0's header and CRC-8, the 8 bytes at offset 42, are planted inside the samples
			// so a search for frame starts by header alone would hit a false one; the footer CRC
			// below is taken after this copy, so it still matches.
			System.arraycopy(b.array(), 42, b.array(), p + 99, 8); // a sample looking like frame 0's header
			b.putShort((short) crc(b.array(), p, 8009, 0x8005, 16));
		}
		return b.array();
	}

	/** MSB-first CRC of width 8, 16 or 32 */
	static int crc(byte[] b, int from, int length, int poly, int width) {
		// top is the register's highest bit; the mask top * 2 - 1 trims it to width bits after
		// shifting out a set top bit, and the other branch needs no mask since that bit was clear.
		long c = 0, top = 1L << width - 1;
		for (int i = from; i < from + length; i++) {
			// Each byte enters at the top of the register; for width 8 the shift is 0.
			c ^= (long) (b[i] & 0xFF) << width - 8;
			for (int k = 0; k < 8; k++)
				c = (c & top) != 0 ? (c << 1 ^ poly) & (top * 2 - 1) : c << 1;
		}
		// Start value 0 and no final XOR: with width 32 and 0x04C11DB7 this gives the Ogg page
		// checksum, and 0x07 and 0x8005 give FLAC's header and frame checksums.
		return (int) c;
	}

	/**
	 * 8 kHz mono Vorbis-like stream: identification page, comment and setup page, then packets
	 * of 810 bytes (4 segments, 512 samples) spread over pages of 3 segments.
	 */
	static byte[] ogg(int packets) {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		ByteBuffer id = ByteBuffer.allocate(30).order(LE);
		// Identification packet: type 1, "vorbis", version 0, 1 channel, 8000 Hz, then a jump to
		// byte 28 for the last two bytes, the final one being the framing flag.
		id.put((byte) 1).put("vorbis".getBytes()).putInt(0).put((byte) 1).putInt(8000).position(28);
		// Flag 2 marks the stream's first page; one lacing value of 30 carries the whole packet.
		page(o, 2, 0, 0, new byte[] { 30 }, id.put((byte) 0xB8).put((byte) 1).array());
		byte[] setup = new byte[36];
		System.arraycopy("\3vorbis".getBytes(), 0, setup, 0, 7);
		System.arraycopy("\5vorbis".getBytes(), 0, setup, 16, 7);
		// The 16-byte comment packet ends with its framing flag at index 15; the 20-byte setup
		// packet follows at 16, both on one page.
		setup[15] = 1;
		page(o, 0, 0, 1, new byte[] { 16, 20 }, setup);
		// s counts lacing values over all packets, 4 per packet, stepping 3 per page; seq starts
		// at 2 after the header pages and done counts packets finished so far.
		for (int s = 0, seq = 2, done = 0; s < packets * 4; s += 3) {
			// The last page takes what remains: 157 packets make 628 values, so the 210th page
			// holds just one.
			byte[] lace = new byte[Math.min(3, packets * 4 - s)];
			int before = done, length = 0;
			for (int i = 0; i < lace.length; i++) {
				// Every fourth value is 45 and ends a packet, so a packet is 3 × 255 + 45 = 810
				// bytes.
				lace[i] = (byte) ((s + i) % 4 == 3 ? 45 : 255);
				length += lace[i] & 0xFF;
				done += (s + i) % 4 == 3 ? 1 : 0;
			}
			// A page that starts mid-packet gets flag 1. Its granule is the sample count after the
			// last packet finished on it. When no packet finishes there, the granule is -1.
			page(o, s % 4 == 0 ? 0 : 1, done > before ? done * 512L : -1, seq++, lace, new byte[length]);
		}
		return o.toByteArray();
	}

	static void page(ByteArrayOutputStream o, int flags, long granule, int seq, byte[] lace, byte[] data) {
		ByteBuffer p = ByteBuffer.allocate(27 + lace.length + data.length).order(LE);
		// Version 0, flags, granule, serial 7, sequence, then a zero checksum that stays zero
		// while the CRC is computed.
		p.put("OggS".getBytes()).put((byte) 0).put((byte) flags).putLong(granule).putInt(7).putInt(seq).putInt(0);
		p.put((byte) lace.length).put(lace).put(data);
		// The CRC runs over the whole page with the checksum field zeroed and is then written at
		// offsets 22 to 25.
		p.putInt(22, crc(p.array(), 0, p.capacity(), 0x04C11DB7, 32));
		o.write(p.array(), 0, p.capacity());
	}
}
