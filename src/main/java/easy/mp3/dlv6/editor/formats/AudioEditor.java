package easy.mp3.dlv6.editor.formats;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Represents an audio file
 *
 */
public class AudioEditor {
	/** 
	 * List of handlers (to handle audio formats) 
	 */
	static FormatHandler[] handlers =  new FormatHandler[] { 
			Mp3Handler.instance(), OggHandler.instance(), FlacHandler.instance(), new WavFormatHandler()
	};
	/** 
	 * List of supported extensions 
	 */
	static ArrayList<String> extensions = new ArrayList<String>();
	/** 
	 * Extension - handler mapping 
	 */
	static HashMap<String, FormatHandler> handlersByExtension = new HashMap<String, FormatHandler>();

	private static final char[] HEX_DIGITS;

	/**
	 * Every extension a handler declares is both listed and mapped to it. If two handlers declare
	 * the same extension, the later handler in the array wins the lookup, and the extension
	 * appears twice in the list.
	 */
	static
	{
		for (FormatHandler handler : handlers)
		{
			for (String ext : handler.getExtensions())
			{
				extensions.add(ext);
				handlersByExtension.put(ext, handler);
			}
		}
		HEX_DIGITS = new char[] { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
	}
	
	/** 
	 * Listener for progress changes. 
	 * */
	protected ProgressListener progressListener = null; 
	protected File file = null;


	protected AudioEditor()
	{
	}

	
	/**
	 * Returns null when the name has no dot or its extension is not registered. Only a file that
	 * does not exist throws, as FileNotFoundException.
	 */
	public static AudioEditor open(String fileName, ProgressListener listener) throws IOException
	{
		AudioEditor result;

		File file = new File(fileName);

		if (!file.exists())
			throw new FileNotFoundException(fileName);

		// Only the last dot-separated token is used, lowercased: "Live.Set.MP3" looks up "mp3".
		// Trailing empty tokens are dropped by split, so "a.mp3." also gives "mp3".
		String[] tokens = file.getName().toLowerCase().split("\\.");

		if (tokens.length < 2)
			result = null;
		else
		{
			FormatHandler handler = handlersByExtension.get(tokens[tokens.length - 1]);
			if (handler == null)
				result = null;
			else
			{
				result = handler.createEditor();
				// The listener is assigned before setFile, so it is already in place when an
				// overriding setFile runs.
				result.progressListener = listener;
				result.setFile(file);
			}
		}

		return result;
	}
	
	public static boolean isSupported(String fileName)
	{
		boolean result;
		
		// Same extension rule as open, but the file is never checked for existence.
		String[] tokens = fileName.toLowerCase().split("\\.");
		if (tokens.length < 2)
			result = false;
		else
		{
			result = handlersByExtension.containsKey(tokens[tokens.length - 1]);
		}
		
		return result;
	}

	/**
	 * Get the list of supported extensions
	 * @return an array of string containing supported extensions, without the dot
	 */
	public static String[] getSupportedExtensions()
	{
		// toArray copies into a new array, so callers cannot change the registered list through
		// it.
		return extensions.toArray(new String[extensions.size()]);
	}

	/**
	 * Set audio file to work on 
	 * @param file the file 
	 */
	public void setFile(File file) throws IOException
	{
		this.file = file;
	}

	/**
	 * Returns audio format name
	 * @return audio format name
	 */
	public String getFormatName()
	{
		return "Unknown";
	}
	
	/**
	 * Get the sample rate of the file
	 * @return sample rate
	 */
	public int getSampleRate()
	{
		return 0;
	}
	
	/**
	 * Get the bitrate of the file. 
	 * @return bitrate
	 */
	public int getBitrate()
	{
		return 0;
	}
	
	/**
	 * Get the duration of the file
	 * @return duration of the file
	 */
	public int getDuration()
	{
		return 0;
	}
	
	/**
	 * Returns number of channels in an opened audio file 
	 * @return number of channels
	 */
	public int getChannels()
	{
		return 0;
	}

	/**
	 * Get the sizes of the blocks in the file
	 * @return block sizes, or null if not available
	 */
	public int[] getBlockSizes()
	{
		return null;
	}
		
	/**
	 * Searches from the given offset
	 * @param offset offset where to start the search
	 * @return position found, or -1 if not found
	 */
	public int indexOf(int offset)
	{
		return -1;
	}
	
	/**
	 * Process the range {@code from - to} of master file and write the result to {@code destFile}
	 * @param destFile output file
	 * @param from start of the range
	 * @param to end of the range
	 * @throws IOException 
	 */
	public void process(File destFile, int from, int to) throws IOException
	{
	}
}
