/*
 * Maps the lowercase extension "wav" to a new WavEditor, which AudioEditor.open creates for ".wav"
 * files.
 */
package easy.mp3.dlv6.editor.formats;

/**
 * Handles Wave audio files
 * 
 */
final class WavFormatHandler implements FormatHandler 
{
	@Override
	public final AudioEditor createEditor()
	{
		return new WavEditor();
	}
	
	@Override
	public final String[] getExtensions()
	{
		return new String[] { "wav" };
	}
}
