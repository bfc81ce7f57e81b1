/*
 * Callbacks through which a MarkerView passes its input to the screen that owns it. The editing
 * activity implements them to move its start and end markers in steps or by dragging.
 */
package easy.mp3.dlv6.editor;

/**
 * Receives the input a MarkerView forwards: focus, D-pad steps (delta grows while the key is
 * held), the key's release and touch drags (raw screen x).
 */
public interface MarkerListener {
	public abstract void markerFocus(MarkerView marker);

	public abstract void moveLeft(MarkerView marker, int delta);

	public abstract void moveRight(MarkerView marker, int delta);

	public abstract void keyReleased();

	public abstract void touchStart(float x);

	public abstract void touchMove(MarkerView marker, float x);

	public abstract void touchEnd(MarkerView marker);
}
