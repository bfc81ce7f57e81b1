/*
 * scan steps through the file from just after any ID3v2 tag. frameSize checks a 4-byte header and
 * returns the frame length. A spot with no valid header advances by one byte, and a valid frame
 * becomes a bound at bounds times frameSamples. The first frame is left out when isVbrHeader finds
 * an info tag in it. The first accepted header fixes sampleRate, so later headers with another
 * rate count as no frame. write copies the bytes between the chosen bounds.
 */
package easy.mp3.dlv6.editor.formats;

import java.io.IOException;
import java.io.OutputStream;

/**
 * MPEG-1, 2 and 2.5 Layer III: an ID3v2 tag is skipped, the frames are found by their headers,
 * a Xing/Info/VBRI first frame (it counts the whole file) is left out, and a cut copies whole
 * frames.
 */
final class Mp3Editor extends FrameEditor
{
	/**
	 * MPEG-1 sample rates by the header's 2-bit rate index. frameSize halves them for MPEG-2 and
	 * quarters them for MPEG-2.5.
	 */
	private static final int[] RATES = { 44100, 48000, 32000 };
	/**
	 * Layer III bit rates in kbit/s, indexed by the header's 4-bit index. Row 0 is for MPEG-2 and
	 * 2.5, row 1 for MPEG-1.
	 */
	private static final int[][] KBPS = {
			{ 0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160 },
			{ 0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320 } };

	/** Samples per frame */
	private int frameSamples;

	@Override
	void scan() throws IOException
	{
		long pos = 0, end = 0;
		// The ID3v2 size is four 7-bit bytes, to which the 10-byte header and, when the footer
		// flag is set, a 10-byte footer are added. Example: size bytes 00 00 02 01 give 257, so
		// the search starts at 267.
		if (in.is(0, "ID3"))
			pos = 10 + (in.at(6) << 21 | in.at(7) << 14 | in.at(8) << 7 | in.at(9)) + ((in.at(5) & 0x10) != 0 ? 10 : 0);
		while (pos + 4 <= in.length)
		{
			int size = frameSize(pos);
			// A frame running past the end of the file is not counted, and the search moves on by
			// one byte.
			if (size == 0 || pos + size > in.length)
			{
				pos++;
				continue;
			}
			// Only the first frame can be taken as an info frame, and its header has still set
			// sampleRate. Each bound's sample is its index times the fixed frame length.
			if (bounds > 0 || !isVbrHeader(pos))
				add(pos, bounds * (long) frameSamples);
			pos = end = pos + size;
			if (bounds > 0 && cancelled(pos))
				break;
		}
		if (bounds > 0)
			add(end, bounds * (long) frameSamples);
	}

	/** @return the size of the frame whose header is at pos, or 0 when none is there */
	private int frameSize(long pos) throws IOException
	{
		int h = (int) in.be(pos, 4);
		int version = h >>> 19 & 3, layer = h >>> 17 & 3, index = h >>> 12 & 15, rate = h >>> 10 & 3;
		// Requires the 11 sync bits, accepts only layer code 1 (Layer III), and rejects version
		// code 1, bitrate indexes 0 and 15, and rate code 3.
		if (h >>> 21 != 0x7FF || version == 1 || layer != 1 || index == 0 || index == 15 || rate == 3)
			return 0;
		int mpeg1 = version == 3 ? 1 : 0;
		rate = RATES[rate] >> (version == 3 ? 0 : version == 2 ? 1 : 2);
		if (sampleRate != 0 && rate != sampleRate)
			return 0;
		sampleRate = rate;
		// Layer III frames hold 1152 samples in MPEG-1 and 576 in MPEG-2 and 2.5.
		frameSamples = 576 << mpeg1;
		// Example: MPEG-1 at 128 kbit/s and 44100 Hz gives 144 * 128000 / 44100 = 417 bytes, or
		// 418 with the padding bit.
		return (72 << mpeg1) * KBPS[mpeg1][index] * 1000 / rate + (h >>> 9 & 1);
	}

	/** Whether the frame at pos carries a Xing, Info or VBRI header instead of audio */
	private boolean isVbrHeader(long pos) throws IOException
	{
		// Bit 3 of the second byte is set for MPEG-1, and channel mode 3 in the fourth byte is
		// mono. Together they fix the length of the side information.
		boolean mpeg1 = (in.at(pos + 1) & 8) != 0, mono = (in.at(pos + 3) & 0xC0) == 0xC0;
		// The tag follows the side information whether or not the frame carries a CRC.
		long side = pos + 4 + (mpeg1 ? (mono ? 17 : 32) : (mono ? 9 : 17));
		// A VBRI tag sits at a fixed 32 bytes after the frame header.
		return in.is(side, "Xing") || in.is(side, "Info") || in.is(pos + 36, "VBRI");
	}

	@Override
	void write(OutputStream out, int first, int last) throws IOException
	{
		in.copy(out, offsets[first], offsets[last]);
	}
}
