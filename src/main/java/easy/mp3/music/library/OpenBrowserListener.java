/*
 * Opens the file browser screen when clicked, but only while Util reports the SD card as mounted;
 * otherwise the click does nothing and shows no message.
 */
package easy.mp3.music.library;

import android.content.Intent;
import android.view.View;

import easy.mp3.main.Util;

final class OpenBrowserListener implements View.OnClickListener {

    final LibraryActivity activity;

    OpenBrowserListener(final LibraryActivity library) {
        activity = library;
    }

    public final void onClick(final View view) {
        if (Util.isSdCardMounted(activity)) {
            activity.startActivity(new Intent(activity, BrowserActivity.class));
        }
    }

}
