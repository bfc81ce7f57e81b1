/*
 * Binds SimpleAdapter row values so that a Drawable value is set on the row's ImageView, and every
 * other value is left to the adapter's own binding.
 */
package easy.mp3.music.library;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

final class BrowserIconBinder implements SimpleAdapter.ViewBinder {
    final BrowserActivity browserActivity;

    BrowserIconBinder(BrowserActivity browserActivity1) {
        browserActivity = browserActivity1;
    }

    @Override
    public final boolean setViewValue(View view, Object data, String text) {
        // Returning false tells SimpleAdapter to bind the value itself.
        boolean handled = false;
        if (data instanceof Drawable) {
            ((ImageView) view).setImageDrawable((Drawable) data);
            handled = true;
        } 
        return handled;
    }
}
