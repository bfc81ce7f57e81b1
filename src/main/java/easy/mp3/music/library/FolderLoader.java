package easy.mp3.music.library;

import easy.mp3.main.R;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;

/**
 * Refills browser.files with one map per entry of currentDirectory. The map keys must match those
 * read by the adapter and FileNameComparator.
 */
final class FolderLoader
    implements Runnable
{

    FolderLoader(BrowserActivity browseractivity)
    {
        browser = browseractivity;
    }

    @Override
    public final void run()
    {
        browser.files.clear();
        browser.fileAdapter.notifyDataSetChanged();
        // listFiles returns null when the directory cannot be listed, which leaves the list empty.
        File afile[] = browser.currentDirectory.listFiles();
        if(afile != null)
        {
            int i = afile.length;
            for(int j = 0; j < i; j++)
            {
                File file = afile[j];
                String s = file.getName();
                String s1;
                int imageId = R.drawable.file_text;
                if(file.isDirectory())
                {
                    imageId = R.drawable.file_folder;
                    // A folder's size is shown as its entry count, e.g. "12 items", or "unknown"
                    // when it cannot be read.
                    s1 = file.canRead() ? (new StringBuilder(String.valueOf(file.listFiles().length))).append(" items").toString() : "unknown";
                } else
                {
                    s1 = BrowserActivity.formatSize(file.length());
                    String s2 = s.toLowerCase();
                    // The extension check ignores case, so "SONG.MP3" also gets the audio icon.
                    if(s2.endsWith(".mp3") || s2.endsWith(".m4a"))
                    	imageId = R.drawable.file_audio;
                }
                String s3 = BrowserActivity.formatDate(file.lastModified());
                HashMap hashmap = new HashMap();
                hashmap.put("key_file_icon", Integer.valueOf(imageId));
                hashmap.put("key_file_name", s);
                hashmap.put("key_file_size", s1);
                hashmap.put("key_file_last_modified", s3);
                browser.files.add(hashmap);
                browser.fileAdapter.notifyDataSetChanged();
            }

        }
        // Sorting happens once at the end. While the loop runs, entries appear in listing order.
        Collections.sort(browser.files, new FileNameComparator(this));
        browser.fileAdapter.notifyDataSetChanged();
    }

    final BrowserActivity browser;
}
