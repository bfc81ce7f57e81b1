/*
 * setFile walks the RIFF chunks once, keeps a copy of the fmt body and the data chunk's place and
 * length, then closes the file. process reopens it, writes a new header of 28 bytes plus the kept
 * fmt body, and copies a byte range of the data chunk. Times become sample frames through
 * sampleRate, and frames become byte offsets through blockAlign.
 */
package easy.mp3.dlv6.editor.formats;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * RIFF WAVE: the "fmt " chunk gives the sample rate and block size, the "data" chunk the
 * samples. A cut writes the fmt chunk as it was and a data chunk of the whole sample frames of
 * the range; other chunks are left out.
 */
final class WavEditor extends AudioEditor
{
	private byte[] format;
	/**
	 * dataOffset 0 means no data chunk has been found yet. A real data body cannot start there,
	 * because the RIFF header comes first.
	 */
	private long dataOffset, dataLength;
	private int sampleRate, blockAlign;

	@Override
	public void setFile(File file) throws IOException
	{
		super.setFile(file);
		ByteSource in = new ByteSource(file);
		try
		{
			if (!in.is(0, "RIFF") || !in.is(8, "WAVE"))
				throw new IOException("Not a WAVE file");
			// Chunks are padded to an even length, so the step is 8 plus the size rounded up: a
			// size of 17 moves 26 bytes. The loop stops at the first data chunk.
			for (long pos = 12; pos + 8 <= in.length && dataOffset == 0; pos += 8 + (in.le(pos + 4, 4) + 1 & ~1L))
			{
				long size = in.le(pos + 4, 4);
				if (in.is(pos, "fmt ") && size >= 16)
				{
					format = new byte[(int) size];
					for (int i = 0; i < format.length; i++)
						format[i] = (byte) in.at(pos + 8 + i);
					// Within the fmt body the sample rate is at offset 4 and block align at offset
					// 12.
					sampleRate = (int) in.le(pos + 12, 4);
					blockAlign = (int) in.le(pos + 20, 2);
				}
				else if (in.is(pos, "data"))
				{
					dataOffset = pos + 8;
					// A data size larger than what the file holds is cut down to the bytes
					// present.
					dataLength = Math.min(size, in.length - dataOffset);
				}
			}
		}
		finally
		{
			in.close();
		}
		if (format == null || dataOffset == 0 || sampleRate <= 0 || blockAlign <= 0)
			throw new IOException("No WAVE format or data in " + file);
	}

	/** @return the duration in milliseconds */
	@Override
	public int getDuration()
	{
		// Example: 5,292,000 bytes with block align 4 are 1,323,000 frames, which is 30000 ms at
		// 44100 Hz.
		return (int) (dataLength / blockAlign * 1000 / sampleRate);
	}

	/** from and to are in milliseconds */
	@Override
	public void process(File destFile, int from, int to) throws IOException
	{
		long frames = dataLength / blockAlign;
		// Both ends are clamped to 0..frames and the end to at least first, so a reversed range
		// writes an empty data chunk. Example: 1500 to 3000 ms at 44100 Hz covers frames 66150 to
		// 132300.
		long first = Math.max(0, Math.min(frames, (long) from * sampleRate / 1000));
		long length = (Math.max(first, Math.min(frames, (long) to * sampleRate / 1000)) - first) * blockAlign;
		ByteBuffer header = ByteBuffer.allocate(28 + format.length).order(ByteOrder.LITTLE_ENDIAN);
		// The RIFF size counts the rest of the file: 4 for WAVE, 8 plus the fmt body, and 8 plus
		// the data rounded up to even.
		header.put("RIFF".getBytes("US-ASCII")).putInt((int) (20 + format.length + (length + 1 & ~1L)));
		header.put("WAVEfmt ".getBytes("US-ASCII")).putInt(format.length).put(format);
		header.put("data".getBytes("US-ASCII")).putInt((int) length);
		ByteSource in = new ByteSource(file);
		OutputStream out = new BufferedOutputStream(new FileOutputStream(destFile));
		try
		{
			out.write(header.array());
			in.copy(out, dataOffset + first * blockAlign, dataOffset + first * blockAlign + length);
			// An odd data length gets the pad byte that the RIFF size above already counts.
			if (length % 2 == 1)
				out.write(0);
		}
		finally
		{
			out.close();
			in.close();
		}
	}
}
