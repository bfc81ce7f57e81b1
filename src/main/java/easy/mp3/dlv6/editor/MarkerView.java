/*
 * Focusable image view for a marker that forwards focus, D-pad and touch input to a
 * MarkerListener, which does the actual moving. Holding a key speeds up movement through a press
 * counter that onKeyDown raises and onKeyUp resets.
 */
package easy.mp3.dlv6.editor;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;

public class MarkerView extends ImageView {
    private MarkerListener listener;
    /**
     * Counts key-down events since the last key-up, so it grows while a held key auto-repeats.
     */
    private int keyCount;

    public MarkerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
        keyCount = 0;
        listener = null;
    }

    @Override  
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {   
        if (gainFocus && (this.listener != null)) {  
            this.listener.markerFocus(this);  
        }
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);   
    }  

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        keyCount++;
        // seek rate based on length of time key is held down
        int delta = (int) Math.sqrt(keyCount/2 + 1);

        if (this.listener != null) {
	        switch (keyCode) {
	        case KeyEvent.KEYCODE_DPAD_LEFT:
	        	this.listener.moveLeft(this, delta);
	        	return true;
	        case KeyEvent.KEYCODE_DPAD_RIGHT:
	        	this.listener.moveRight(this, delta);
	        	return true;
	        // The center key is consumed so the default handler does not act on it.
	        case KeyEvent.KEYCODE_DPAD_CENTER: {
	        	return true;
	        }
        	default:
        		break;
	        }
        }
        // Other keys, or any key when no listener is set, go to the default handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        keyCount = 0;
        if (this.listener != null) {
        	this.listener.keyReleased();
        }
        return super.onKeyUp(keyCode, event);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
		// Raw screen X is passed to the listener. Returning true for every action keeps this view
		// receiving the rest of the gesture.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			requestFocus();
			this.listener.touchStart(event.getRawX());
            break;
		case MotionEvent.ACTION_MOVE:
			this.listener.touchMove(this, event.getRawX());
            break;
		case MotionEvent.ACTION_UP:
			this.listener.touchEnd(this);
            break;
		}
		return true;
    }

    public void setListener(MarkerListener listener) {
    	this.listener = listener;
    }
}
