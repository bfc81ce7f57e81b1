/*
 * setFile opens a ByteSource, lets the subclass's scan fill the bound arrays and sampleRate, and
 * closes the source again. getDuration and process then work only from those arrays. process
 * reopens the file for the subclass's write, so in is readable only during scan and write.
 * Subclasses must call add with rising offsets and samples, because bound relies on a binary
 * search of samples.
 */
package easy.mp3.dlv6.editor.formats;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * Base of the editors whose audio is a run of frames (MP3 and FLAC frames, Ogg pages). setFile
 * finds the frames once; process cuts on the frame bounds nearest the asked times.
 */
abstract class FrameEditor extends AudioEditor
{
	protected int sampleRate;
	/** Number of bounds: bound i starts frame i, the last one ends the last frame. */
	protected int bounds;
	/** File offset and sample position (from the first frame) of each bound */
	protected long[] offsets = new long[1024], samples = new long[1024];
	protected ByteSource in;

	/** Finds the frames (add) and the sample rate */
	abstract void scan() throws IOException;

	/** Writes the frames from bound first to bound last as a file of the format */
	abstract void write(OutputStream out, int first, int last) throws IOException;

	@Override
	public void setFile(File file) throws IOException
	{
		super.setFile(file);
		in = new ByteSource(file);
		try
		{
			scan();
		}
		finally
		{
			in.close();
		}
		// Two bounds make one frame, the least that process can cut.
		if (bounds < 2 || sampleRate <= 0)
			throw new IOException("No audio frames in " + file);
	}

	/** @return the duration in milliseconds */
	@Override
	public int getDuration()
	{
		// Example: 1,323,000 samples at 44100 Hz give 30000 ms. The product is taken as a long
		// before the division.
		return (int) (samples[bounds - 1] * 1000 / sampleRate);
	}

	/** Writes at least one whole frame; from and to are in milliseconds. */
	@Override
	public void process(File destFile, int from, int to) throws IOException
	{
		// first is at most the second-to-last bound and last is at least one past first, so even
		// an empty or reversed range writes one frame. Example with 5 bounds: times near the end
		// give first 3 and last 4.
		int first = Math.min(bound(from), bounds - 2);
		int last = Math.max(bound(to), first + 1);
		in = new ByteSource(file);
		OutputStream out = new BufferedOutputStream(new FileOutputStream(destFile));
		try
		{
			write(out, first, last);
		}
		finally
		{
			out.close();
			in.close();
		}
	}

	void add(long offset, long sample)
	{
		// Doubling both arrays together keeps them the same length.
		if (bounds == offsets.length)
		{
			offsets = Arrays.copyOf(offsets, bounds * 2);
			samples = Arrays.copyOf(samples, bounds * 2);
		}
		offsets[bounds] = offset;
		samples[bounds++] = sample;
	}

	/** Reports the progress of the scan; true when the listener asks to stop */
	boolean cancelled(long pos)
	{
		return progressListener != null && !progressListener.onProgress((double) pos / in.length);
	}

	/** The bound nearest the time ms */
	private int bound(int ms)
	{
		// Example at 44100 Hz: 1500 ms is sample 66150. With bounds at 65664 and 66816 it is 486
		// from the first and 666 from the second, so the earlier bound wins. A tie also goes to
		// the earlier bound.
		long sample = (long) ms * sampleRate / 1000;
		int i = Arrays.binarySearch(samples, 0, bounds, sample);
		if (i >= 0)
			return i;
		i = -i - 1;
		// A time before the first bound gives 0, and one after the last bound gives bounds - 1.
		if (i == 0 || i == bounds)
			return Math.max(0, i - 1);
		return sample - samples[i - 1] <= samples[i] - sample ? i - 1 : i;
	}
}
