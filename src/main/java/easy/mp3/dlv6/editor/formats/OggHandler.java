/*
 * A single shared handler that maps the ogg extension to a new OggEditor on every call, so no page
 * table is shared between files.
 */
package easy.mp3.dlv6.editor.formats;

/**
 * Handles Ogg Vorbis files
 * 
 */
final class OggHandler implements FormatHandler
{
	private static final OggHandler INSTANCE = new OggHandler();

	private OggHandler()
	{
	}

	static OggHandler instance()
	{
		return INSTANCE;
	}

	@Override
	public final AudioEditor createEditor()
	{
		return new OggEditor();
	}

	@Override
	public final String[] getExtensions()
	{
		return new String[] { "ogg" };
	}
}
