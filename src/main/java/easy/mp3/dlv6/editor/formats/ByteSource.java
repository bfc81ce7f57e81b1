/*
 * Wraps a read-only RandomAccessFile with a 64 KiB window. at refills the window whenever a
 * position falls outside it, and be, le and is are built on at, so every random read by the format
 * editors goes through one buffer. copy seeks and reads the file directly, bypassing the window.
 * Callers open one instance per pass and close it.
 */
package easy.mp3.dlv6.editor.formats;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * Buffered random reads of a file: single bytes, big- and little-endian numbers, and copies of
 * byte ranges. Reading past the end gives -1.
 */
final class ByteSource
{
	final long length;
	private final RandomAccessFile file;
	private final byte[] buffer = new byte[65536];
	/**
	 * File offset of buffer[0]. The count bytes from there are valid.
	 */
	private long start;
	private int count;

	ByteSource(File f) throws IOException
	{
		file = new RandomAccessFile(f, "r");
		length = file.length();
	}

	int at(long pos) throws IOException
	{
		if (pos < 0 || pos >= length)
			return -1;
		if (pos < start || pos >= start + count)
		{
			file.seek(pos);
			start = pos;
			// read returns -1 at end of file, and max turns that into an empty window.
			count = Math.max(0, file.read(buffer));
			if (count == 0)
				return -1;
		}
		return buffer[(int) (pos - start)] & 0xFF;
	}

	long be(long pos, int n) throws IOException
	{
		long value = 0;
		for (int i = 0; i < n; i++)
			value = value << 8 | at(pos + i);
		return value;
	}

	long le(long pos, int n) throws IOException
	{
		long value = 0;
		for (int i = n - 1; i >= 0; i--)
			value = value << 8 | at(pos + i);
		return value;
	}

	/** Whether the ASCII text is found at pos */
	boolean is(long pos, String text) throws IOException
	{
		for (int i = 0; i < text.length(); i++)
			if (at(pos + i) != text.charAt(i))
				return false;
		return true;
	}

	/** Writes the bytes [from, to) to out */
	void copy(OutputStream out, long from, long to) throws IOException
	{
		byte[] chunk = new byte[65536];
		file.seek(from);
		while (from < to)
		{
			// Reads at most what is left of the range, so the last chunk ends exactly at to.
			int n = file.read(chunk, 0, (int) Math.min(chunk.length, to - from));
			// A file that ends before to raises EOFException rather than leaving a short copy
			// unnoticed.
			if (n < 0)
				throw new EOFException();
			out.write(chunk, 0, n);
			from += n;
		}
	}

	void close() throws IOException
	{
		file.close();
	}
}
