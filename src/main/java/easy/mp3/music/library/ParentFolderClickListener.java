/*
 * Moves the browser up one folder; when the parent is the filesystem root "/", it closes the
 * browser instead of listing the root.
 */
package easy.mp3.music.library;

import android.view.View;

import java.io.File;

final class ParentFolderClickListener
    implements android.view.View.OnClickListener
{

    ParentFolderClickListener(BrowserActivity browseractivity)
    {
        browser = browseractivity;
    }

    @Override
    public final void onClick(View view)
    {
        File parent = browser.currentDirectory.getParentFile();
        if(parent.getAbsolutePath().equals("/"))
            browser.finish();
        else
            browser.navigateTo(parent);
    }

    final BrowserActivity browser;
}
