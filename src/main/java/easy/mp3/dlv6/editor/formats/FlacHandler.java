/*
 * A single shared handler that maps the flac extension to a new FlacEditor on every call, so no
 * frame table is shared between files.
 */
package easy.mp3.dlv6.editor.formats;

/**
 * Handles FLAC files
 * 
 */
final class FlacHandler implements FormatHandler
{
	private static final FlacHandler INSTANCE = new FlacHandler();

	private FlacHandler()
	{
	}

	static FlacHandler instance()
	{
		return INSTANCE;
	}

	@Override
	public final AudioEditor createEditor()
	{
		return new FlacEditor();
	}

	@Override
	public final String[] getExtensions()
	{
		return new String[] { "flac" };
	}
}
