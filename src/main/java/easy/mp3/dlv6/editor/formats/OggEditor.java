/*
 * scan reads the pages in order and checks each page's CRC. For the stream whose serial number the
 * first page gives, it also checks the sequence numbers. The first page also supplies the sample
 * rate from the Vorbis identification header. Bound 0 sits after the page where the third packet
 * ends, and each later bound after a page of that stream that has a granule position. write copies
 * the file up to bound 0 unchanged and then rebuilds the selected pages.
 */
package easy.mp3.dlv6.editor.formats;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Ogg Vorbis: each page's checksum and sequence number are checked, the pages holding the three
 * Vorbis headers are kept, and a bound follows each audio page that ends a packet (its granule
 * position is the sample count so far). A cut renumbers the pages after the headers, moves the
 * granule positions to start at 0, leaves out a packet's part cut from the rest of it, marks
 * the last page as end of stream and sets each page's checksum.
 */
final class OggEditor extends FrameEditor
{
	/**
	 * CRC of each byte value shifted into the top of the register, built once when the class
	 * loads.
	 */
	private static final int[] CRC = new int[256];

	static
	{
		for (int i = 0; i < 256; i++)
		{
			int r = i << 24;
			for (int j = 0; j < 8; j++)
				r = r << 1 ^ (r < 0 ? 0x04C11DB7 : 0);
			CRC[i] = r;
		}
	}

	private long serial;
	/** Sequence number of the first page after the headers */
	private long audioSequence;

	@Override
	void scan() throws IOException
	{
		int packets = 0;
		for (long pos = 0, sequence = 0; pos + 27 <= in.length; )
		{
			if (!in.is(pos, "OggS"))
				throw new IOException("No Ogg page at " + pos);
			// The header is 27 bytes plus one lacing value per segment, and the body length is the
			// sum of those values.
			long end = pos + 27 + in.at(pos + 26), data = end;
			for (int i = 0; i < in.at(pos + 26); i++)
				end += in.at(pos + 27 + i);
			// A page cut short by the end of the file stops the scan and keeps the bounds found so
			// far.
			if (end > in.length)
				break;
			byte[] page = new byte[(int) (end - pos)];
			for (int i = 0; i < page.length; i++)
				page[i] = (byte) in.at(pos + i);
			if (crc(page) != (int) in.le(pos + 22, 4))
				throw new IOException("Bad Ogg page checksum at " + pos);
			if (pos == 0)
			{
				// The identification packet is type 1 followed by "vorbis", and the sample rate
				// sits 12 bytes into the packet.
				if (in.at(data) != 1 || !in.is(data + 1, "vorbis"))
					throw new IOException("Not an Ogg Vorbis file");
				serial = in.le(14, 4);
				sequence = in.le(18, 4);
				sampleRate = (int) in.le(data + 12, 4);
			}
			// Pages with another serial number are skipped here, and write leaves them out.
			if (in.le(pos + 14, 4) == serial)
			{
				if (in.le(pos + 18, 4) != sequence++)
					throw new IOException("Ogg page missing before " + pos);
				long granule = in.le(pos + 6, 8);
				// A lacing value below 255 ends a packet, so counting these finds the page where
				// the third header packet ends. sequence has already moved past that page, so
				// audioSequence numbers the page after it.
				if (packets < 3)
				{
					for (int i = 0; i < in.at(pos + 26) && packets < 3; i++)
						if (in.at(pos + 27 + i) < 255 && ++packets == 3)
						{
							audioSequence = sequence;
							add(end, 0);
						}
				}
				else if (granule != -1)
				{
					add(end, granule);
					if (cancelled(end))
						break;
				}
			}
			pos = end;
		}
	}

	@Override
	void write(OutputStream out, int first, int last) throws IOException
	{
		// Everything up to bound 0 is copied unchanged: the header pages and any other streams'
		// pages that come before them.
		in.copy(out, 0, offsets[0]);
		long sequence = audioSequence;
		byte[] pending = null;
		// inPacket holds until a page has been written, so only the first written page can drop a
		// continued packet.
		boolean inPacket = true;
		for (long pos = offsets[first], end; pos < offsets[last]; pos = end)
		{
			int segments = in.at(pos + 26), from = 0, to = segments;
			long data = pos + 27 + segments;
			end = data;
			for (int i = 0; i < segments; i++)
				end += in.at(pos + 27 + i);
			if (in.le(pos + 14, 4) != serial)
				continue;
			// Leave out the end of a packet begun before the cut, and a packet the cut ends in.
			if (inPacket && (in.at(pos + 5) & 1) != 0)
			{
				while (from < segments && in.at(pos + 27 + from) == 255)
					from++;
				// A page holding only a continued piece is dropped whole, and the next page is
				// checked the same way.
				if (from++ == segments)
					continue;
			}
			inPacket = false;
			// Example: on the last page, lacing 60 255 255 gives to 1, keeping only the packet of
			// 60.
			if (end == offsets[last])
				while (to > from && in.at(pos + 27 + to - 1) == 255)
					to--;
			if (to == from)
				continue;
			// skip counts the body bytes of the dropped leading segments and length counts those
			// of the kept ones. Trailing dropped segments lie past length and need no count.
			int skip = 0, length = 0;
			for (int i = 0; i < to; i++)
				if (i < from)
					skip += in.at(pos + 27 + i);
				else
					length += in.at(pos + 27 + i);
			byte[] page = new byte[27 + to - from + length];
			for (int i = 0; i < 27; i++)
				page[i] = (byte) in.at(pos + i);
			for (int i = from; i < to; i++)
				page[27 + i - from] = (byte) in.at(pos + 27 + i);
			for (int i = 0; i < length; i++)
				page[27 + to - from + i] = (byte) in.at(data + skip + i);
			// With the leading segments removed the page starts with a whole packet, so the
			// continued flag is cleared.
			if (from > 0)
				page[5] &= ~1;
			long granule = in.le(pos + 6, 8);
			putLe(page, 6, 8, granule == -1 ? -1 : granule - samples[first]);
			// Pages are numbered on from audioSequence, straight after the header pages copied
			// above.
			putLe(page, 18, 4, sequence++);
			page[26] = (byte) (to - from);
			// Each page is written only once the next one is ready, so the last page can still be
			// given the end-of-stream flag.
			if (pending != null)
				out.write(sign(pending));
			pending = page;
		}
		if (pending != null)
		{
			// Bit 2 of the header type is the end-of-stream flag.
			pending[5] |= 4;
			out.write(sign(pending));
		}
	}

	private static void putLe(byte[] b, int at, int n, long value)
	{
		for (int i = 0; i < n; i++)
			b[at + i] = (byte) (value >>> 8 * i);
	}

	/** Sets the page's checksum */
	private static byte[] sign(byte[] page)
	{
		putLe(page, 22, 4, 0);
		putLe(page, 22, 4, crc(page));
		return page;
	}

	/** CRC-32 (polynomial 0x04C11DB7) of the page with its checksum field taken as zero */
	private static int crc(byte[] page)
	{
		int crc = 0;
		for (int i = 0; i < page.length; i++)
			crc = crc << 8 ^ CRC[(crc >>> 24 ^ (i >= 22 && i < 26 ? 0 : page[i])) & 0xFF];
		return crc;
	}
}
