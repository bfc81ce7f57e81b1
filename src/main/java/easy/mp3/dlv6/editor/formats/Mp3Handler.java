/*
 * A single shared handler that maps the mp3 extension to a new Mp3Editor on every call, since each
 * editor keeps the frame table of one file.
 */
package easy.mp3.dlv6.editor.formats;

/**
 * Handles MPEG audio Layer III files
 * 
 */
final class Mp3Handler implements FormatHandler
{
	private static final Mp3Handler INSTANCE = new Mp3Handler();

	private Mp3Handler()
	{
	}

	static Mp3Handler instance()
	{
		return INSTANCE;
	}

	@Override
	public final AudioEditor createEditor()
	{
		return new Mp3Editor();
	}

	@Override
	public final String[] getExtensions()
	{
		return new String[] { "mp3" };
	}
}
