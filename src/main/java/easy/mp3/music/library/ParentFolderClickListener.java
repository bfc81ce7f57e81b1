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
        File file = browser.currentDirectory.getParentFile();
        // Going up to the root closes the browser instead of listing "/".
        if(file.getAbsolutePath().equals("/"))
            browser.finish();
        else
            browser.navigateTo(file);
    }

    final BrowserActivity browser;
}
