/*
 * scan walks the metadata blocks up to metadataEnd, then searches byte by byte for frame headers
 * that header accepts. It keeps only the frames whose number continues the chain and records each
 * one as a bound through add. header also leaves the decoded number in number, which scan reads
 * straight after the call. write reuses metadataEnd and the bounds, so scan must already have run
 * on the same file.
 */
package easy.mp3.dlv6.editor.formats;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * FLAC: the sample rate comes from STREAMINFO; a frame is a sync code whose header has a right
 * CRC-8 and the frame or sample number that follows the frame before. A cut keeps the metadata
 * (STREAMINFO gets the new total and no MD5, a seek table becomes padding, its points being
 * wrong after the cut) and copies whole frames, their numbers unchanged.
 */
final class FlacEditor extends FrameEditor
{
	/** Where the first frame may start */
	private long metadataEnd;
	/** Number of the frame being read (a sample number in variable block size streams) */
	private long number;

	@Override
	void scan() throws IOException
	{
		if (!in.is(0, "fLaC"))
			throw new IOException("Not a FLAC file");
		long pos = 4;
		// Each metadata block has a 4-byte header: a type byte, then a 24-bit length. The loop
		// stops after the block whose top type bit marks it as last, and type starts at 0 so the
		// loop runs at least once. For STREAMINFO, type 0, the sample rate is the top 20 bits of
		// the 3 bytes at body offset 10.
		for (int type = 0; (type & 0x80) == 0 && pos < in.length; pos += 4 + in.be(pos + 1, 3))
			if (((type = in.at(pos)) & 0x7F) == 0)
				sampleRate = (int) (in.be(pos + 14, 3) >>> 4);
		metadataEnd = pos;
		long firstNumber = 0, end = in.length;
		int sync = 0, blockSize = 0, fixedSize = 0;
		for (; pos + 6 <= in.length; pos++)
		{
			// A frame begins with 0xFF followed by 0xF8 or 0xF9. Once the first frame is found,
			// only its second byte is accepted, so frames of fixed and variable block size are
			// never mixed.
			if (in.at(pos) != 0xFF || (in.at(pos + 1) & 0xFE) != 0xF8 || sync != 0 && in.at(pos + 1) != sync)
				continue;
			int size = header(pos);
			if (size == 0)
				continue;
			// The first accepted frame fixes the sync byte and the number that counting starts
			// from. For a fixed block size stream it also fixes the block size that turns frame
			// numbers into samples.
			if (bounds == 0)
			{
				sync = in.at(pos + 1);
				firstNumber = number;
				fixedSize = size;
			}
			// Example with a fixed block size of 4096: frame number 10, after a first frame
			// numbered 0, lies at sample 40960. In a variable stream the number is already a
			// sample position.
			long sample = (number - firstNumber) * (sync == 0xF8 ? fixedSize : 1);
			// A header whose sample does not follow the previous frame is treated as a false match
			// and skipped.
			if (bounds > 0 && sample != samples[bounds - 1] + blockSize)
				continue;
			// end is set to pos before the check, so a cancelled scan closes the last frame where
			// the scan stopped instead of at the file's end.
			if (cancelled(end = pos))
				break;
			add(pos, sample);
			blockSize = size;
			end = in.length;
		}
		// The closing bound lies at the file's end, one block after the last frame's start.
		if (bounds > 0)
			add(end, samples[bounds - 1] + blockSize);
	}

	/** @return the block size of a valid frame header at pos (its number in number), or 0 */
	private int header(long pos) throws IOException
	{
		// Rejects the values that FLAC headers reserve: block size code 0, sample rate code 15,
		// channel codes above 10, sample size code 3 and a set reserved bit.
		int code = in.at(pos + 2) >> 4, rate = in.at(pos + 2) & 15, format = in.at(pos + 3);
		if (code == 0 || rate == 15 || format >> 4 > 10 || (format >> 1 & 7) == 3 || (format & 1) != 0)
			return 0;
		long p = pos + 4;
		// The number is coded like UTF-8. The count of leading ones in the first byte gives the
		// total length, with 1 or more than 7 refused, and each further byte must be 10xxxxxx and
		// carries 6 bits. Example: first byte 0xC3 gives ones 2 and keeps 0x03, then one
		// continuation byte follows.
		int first = in.at(p++), ones = Integer.numberOfLeadingZeros(~first << 24);
		if (ones == 1 || ones > 7)
			return 0;
		long value = first & 0x7F >> ones;
		for (int i = 1; i < ones; i++, p++)
		{
			if ((in.at(p) & 0xC0) != 0x80)
				return 0;
			value = value << 6 | in.at(p) & 0x3F;
		}
		// Block size code 1 gives 192, codes 2 to 5 give 576 times 2^(code-2), and codes 8 to 15
		// give 256 times 2^(code-8). Codes 6 and 7 read an 8- or 16-bit value, plus one, from just
		// after the number.
		int size = code == 1 ? 192 : code < 6 ? 576 << code - 2 : code >= 8 ? 256 << code - 8
				: (int) in.be(p, code - 5) + 1;
		// Skips those extra size bytes and the 1 or 2 sample rate bytes of rate codes 12 to 14, so
		// p lands on the CRC-8 byte.
		p += (code == 6 || code == 7 ? code - 5 : 0) + (rate == 12 ? 1 : rate > 12 ? 2 : 0);
		int crc = 0;
		// Bitwise CRC-8 starting from 0 over every header byte before p.
		for (long i = pos; i < p; i++)
		{
			crc ^= in.at(i);
			for (int j = 0; j < 8; j++)
				crc = (crc << 1 ^ ((crc & 0x80) != 0 ? 0x07 : 0)) & 0xFF;
		}
		if (crc != in.at(p))
			return 0;
		number = value;
		return size;
	}

	@Override
	void write(OutputStream out, int first, int last) throws IOException
	{
		// Copies the metadata through at and then patches the copy. The block walk mirrors scan's,
		// reading each length from the file, which holds the same bytes as the copy.
		byte[] meta = new byte[(int) metadataEnd];
		for (int i = 0; i < meta.length; i++)
			meta[i] = (byte) in.at(i);
		long total = samples[last] - samples[first];
		for (int p = 4; p < meta.length; p += 4 + (int) in.be(p + 1, 3))
		{
			int type = meta[p] & 0x7F, body = p + 4;
			if (type == 0)
			{
				// The 36-bit total sample count starts in the low 4 bits of body byte 13, with
				// bytes 14 to 17 holding the rest big-endian. Example: 10,000,000 = 0x989680 gives
				// nibble 0 and bytes 00 98 96 80. Bytes 18 to 33 are zeroed.
				meta[body + 13] = (byte) (meta[body + 13] & 0xF0 | (int) (total >>> 32) & 15);
				for (int i = 0; i < 4; i++)
					meta[body + 14 + i] = (byte) (total >>> 24 - 8 * i);
				Arrays.fill(meta, body + 18, body + 34, (byte) 0);
			}
			else if (type == 3)
			{
				// Type 1 keeps the last-block bit and the block length, so the seek table becomes
				// padding of the same size and later offsets stay valid.
				meta[p] = (byte) (meta[p] & 0x80 | 1);
				Arrays.fill(meta, body, body + (int) in.be(p + 1, 3), (byte) 0);
			}
		}
		out.write(meta);
		// The frames are copied unchanged from bound first up to bound last.
		in.copy(out, offsets[first], offsets[last]);
	}
}
