package easy.mp3.dlv6.editor.formats;

/**
 * All format handlers have to implement this interface
 * 
 */
public interface FormatHandler 
{
	/**
	 * Extensions must be lowercase and without the dot, because lookups use the lowercased last
	 * token of the file name.
	 */
	public abstract String[] getExtensions();
	public abstract AudioEditor createEditor();
}
