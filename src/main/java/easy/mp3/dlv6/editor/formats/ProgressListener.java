package easy.mp3.dlv6.editor.formats;

/**
 * Listener for audio editing progress
 * 
 */
public interface ProgressListener 
{
	public abstract boolean onProgress(double progress);
}
